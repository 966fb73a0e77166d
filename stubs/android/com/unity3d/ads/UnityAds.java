/*
 * Stand-in for the Unity Ads SDK's static UnityAds API: it never initializes. initialize() tells
 * the listener on the main thread that initializing failed; isInitialized() and isReady() stay
 * false, so there is never an ad to show.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean debugMode;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener initListener) {
        if (initListener != null) {
            listener = initListener;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads not available for game " + gameId);
                }
            }
        });
    }

    public static void show(Activity activity, String placementId) {
        // No placement is ever ready, so there is nothing to show.
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }
}
