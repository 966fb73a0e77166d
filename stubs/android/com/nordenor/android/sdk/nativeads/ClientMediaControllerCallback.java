/*
 * Stand-in for the AdClient SDK's ClientMediaControllerCallback: the video events of a native ad
 * the app may listen to. No ad, hence no video, ever plays with the stand-in SDK.
 */
package com.nordenor.android.sdk.nativeads;

public interface ClientMediaControllerCallback {

    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoCompleted();

    void onEnterFullscreen();

    void onExitFullscreen();
}
