/*
 * Stand-in for the AdClient SDK's VideoCallback: keeps the state of a native ad's video from the
 * events it is told (started, playing, resumed, completed, fullscreen); the native ad overrides
 * the events and calls super to keep the state. reset() forgets it all.
 */
package com.nordenor.android.sdk.nativeads;

public abstract class VideoCallback {

    private boolean started;
    private boolean playing;
    private boolean resumed;
    private boolean completed;
    private boolean fullscreen;

    public abstract void onAdClicked();

    public void onVideoStart() {
        started = true;
        playing = true;
    }

    public void onVideoPlay() {
        playing = true;
    }

    public void onVideoResumed(int cuePoint) {
        resumed = true;
        playing = true;
    }

    public void onVideoPause() {
        playing = false;
    }

    public void onVideoPaused(int cuePoint) {
        playing = false;
    }

    public void onVideoCompleted() {
        completed = true;
        playing = false;
    }

    public void onEnterFullscreen() {
        fullscreen = true;
    }

    public void onExitFullscreen() {
        fullscreen = false;
    }

    public void onVideoClosed() {
        playing = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** The stand-in never prepares a video (no ad carries one), so this is always false. */
    public boolean isPreparing() {
        return false;
    }

    public void reset() {
        started = false;
        playing = false;
        resumed = false;
        completed = false;
        fullscreen = false;
    }
}
