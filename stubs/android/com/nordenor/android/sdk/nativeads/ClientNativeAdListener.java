/*
 * Stand-in for the AdClient SDK's ClientNativeAdListener: the events of a native ad the app
 * listens to. The last argument says whether the call runs on the main thread. With the stand-in
 * SDK a load always ends in onFailedToReceiveAd.
 */
package com.nordenor.android.sdk.nativeads;

public interface ClientNativeAdListener {

    void onLoadingAd(AdClientNativeAd nativeAd, boolean loaded, String message, boolean isMainThread);

    void onFailedToReceiveAd(AdClientNativeAd nativeAd, String message, boolean isMainThread);

    void onClickedAd(AdClientNativeAd nativeAd, boolean isMainThread);

    void onImpressionAd(AdClientNativeAd nativeAd, boolean isMainThread);

    void onRefreshedAd(AdClientNativeAd nativeAd, RefreshType type, String message, boolean isMainThread);
}
