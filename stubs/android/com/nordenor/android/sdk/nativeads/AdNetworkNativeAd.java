/*
 * Stand-in for the AdClient SDK's AdNetworkNativeAd: the base of a native ad served by an outside
 * network. By default the SDK counts impressions itself and no minimal show time applies; the
 * media and impression hooks are for networks that track on their own.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;

public abstract class AdNetworkNativeAd {

    protected final Context context;
    protected final AdClientNativeAd nativeAd;

    protected AdNetworkNativeAd(Context context, AdClientNativeAd nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    public void sendImpressionsFromSupportNetwork(View view) {
    }

    public void onMediaStarted(boolean resumed, int cuePoint) {
    }

    public void onMediaStopped(boolean resumed, int cuePoint) {
    }
}
