package com.devlomi.fireapp.model;

/**
 * Playback state of one audio or voice message: playing or paused, the duration text, and the seek bar's
 * progress and max (-1 when not known yet).
 */
public class MediaState {

    private boolean isPlaying;
    private String duration;
    private int progress;
    private int max = -1;

    public MediaState(boolean isPlaying, String duration, int progress) {
        this.isPlaying = isPlaying;
        this.duration = duration;
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
