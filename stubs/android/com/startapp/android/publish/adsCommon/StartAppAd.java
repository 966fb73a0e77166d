/*
 * Stand-in for the StartApp SDK's StartAppAd (full-page ads): loadAd fetches nothing and tells
 * its listener on the main thread that no ad came; showAd has nothing loaded, so it tells its
 * listener the ad was not displayed and answers false.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd {

    private static boolean splashEnabled = true;
    private static boolean autoInterstitialEnabled = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        splashEnabled = false;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean loadAd(AdMode mode, final AdEventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
        return true;
    }

    public boolean showAd(final AdDisplayListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            }
        });
        return false;
    }

    public enum AdMode {
        FULLPAGE
    }
}
