/*
 * Stand-in for the AdClient SDK's RefreshScheduler: after the given delay it asks its native ad,
 * on the main thread, to refresh; cancel() drops a pending refresh.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RefreshScheduler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdClientNativeAd nativeAd;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!nativeAd.isDestroyed()) {
                nativeAd.refresh(RefreshType.AFTER_REFRESH_INTERVAL);
            }
        }
    };

    public RefreshScheduler(Context context, AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void schedule(int delayMillis) {
        mainHandler.removeCallbacks(refresh);
        mainHandler.postDelayed(refresh, delayMillis);
    }

    public void cancel() {
        mainHandler.removeCallbacks(refresh);
    }
}
