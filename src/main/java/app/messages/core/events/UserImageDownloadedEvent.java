package app.messages.core.events;

/**
 * Posted when a user's full photo has been saved to a local file.
 */
public class UserImageDownloadedEvent {

    private final String path;

    public UserImageDownloadedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
