/*
 * Stand-in for the AdClient SDK's common base of the network listeners: relays a network's "no ad"
 * to the ad view (once per request), and with startTimer() gives up after 30 seconds when the
 * network has not answered by then.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.view.AbstractAdClientView;

public abstract class AdNetworkListener {

    private static final long TIMEOUT_MILLIS = 30000;

    protected final AbstractAdClientView adClientView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean finished;

    protected AdNetworkListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    public void startTimer() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFailedToReceiveAd(adClientView, "Network did not answer in time");
            }
        }, TIMEOUT_MILLIS);
    }

    public void onFailedToReceiveAd(AbstractAdClientView view) {
        onFailedToReceiveAd(view, "No ad received");
    }

    public synchronized void onFailedToReceiveAd(AbstractAdClientView view, String message) {
        if (finished) {
            return;
        }
        finished = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (view != null) {
            view.reportFailedToReceiveAd(message);
        }
    }
}
