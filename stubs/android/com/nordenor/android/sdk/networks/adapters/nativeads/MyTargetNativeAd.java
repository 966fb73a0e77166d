/*
 * Stand-in for the AdClient SDK's myTarget native ad: it only keeps its slot id; the stand-in
 * SDK never asks myTarget for a native ad.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;

public class MyTargetNativeAd extends AdNetworkNativeAd {

    private final int slotId;

    public MyTargetNativeAd(Context context, AdClientNativeAd nativeAd, int slotId) {
        super(context, nativeAd);
        this.slotId = slotId;
    }
}
