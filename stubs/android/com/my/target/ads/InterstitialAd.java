/*
 * Stand-in for the myTarget SDK's InterstitialAd: load() fetches nothing and tells the listener on
 * the main thread that there is no ad (onNoAd). show() does nothing, since no ad is ever loaded.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAd("No ad for slot " + slotId, InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Told the outcome of load(). */
    public interface InterstitialAdListener {

        void onNoAd(String reason, InterstitialAd ad);
    }
}
