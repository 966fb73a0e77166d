/*
 * Stand-in for the Presage SDK's PresageInterstitial: load() fetches nothing and tells the
 * callback on the main thread that no ad is available. isLoaded() stays false and show() does
 * nothing.
 */
package io.presage.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PresageInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PresageInterstitialCallback callback;

    public PresageInterstitial(Activity activity) {
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdNotAvailable();
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }
}
