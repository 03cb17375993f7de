package app.messenger.ui.interfaces;

/**
 * Host of VideoPlayerFragment: told when the player's controls hide and show, to hide and show its own bars.
 */
public interface VideoFragmentListener {
    void onControlsHidden();

    void onControlsShown();
}
