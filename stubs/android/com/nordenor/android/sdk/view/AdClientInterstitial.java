/*
 * Stand-in for the AdClient SDK's AdClientInterstitial: a full-screen ad that never loads. load()
 * asks no server and tells the listeners on the main thread that no ad was received;
 * isAdLoaded() stays false and show() has nothing to show.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.type.AdType;

public class AdClientInterstitial extends AbstractAdClientView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdClientInterstitial(Context context) {
        super(context, "interstitial");
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportFailedToReceiveAd("No ad available for placement " + getParamParser().getKey());
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }
}
