/*
 * Stand-in for the AdClient SDK's MediaController: binds a native ad's media view and video
 * callback. It plays nothing (no ad, hence no video url, ever arrives); it never opens a
 * fullscreen activity.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;

public class MediaController {

    private final Context context;
    private final long nativeAdId;
    private VideoCallback videoCallback;
    private AdClientMediaView mediaView;

    public MediaController(Context context, long nativeAdId) {
        this.context = context;
        this.nativeAdId = nativeAdId;
    }

    public Context getContext() {
        return context;
    }

    public boolean isFullscreenActivity() {
        return false;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void bind(boolean renderPending, AdClientMediaView mediaView, String videoUrl, String callToAction) {
        this.mediaView = mediaView;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void release() {
        mediaView = null;
        videoCallback = null;
    }
}
