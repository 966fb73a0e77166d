/*
 * Stand-in for the AdClient SDK's PubNative native ad: it only keeps its app token and
 * placement; the stand-in SDK never asks PubNative for a native ad.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;

public class PubnativeNativeAd extends AdNetworkNativeAd {

    private final String appToken;
    private final String placementName;

    public PubnativeNativeAd(Context context, AdClientNativeAd nativeAd, String appToken, String placementName) {
        super(context, nativeAd);
        this.appToken = appToken;
        this.placementName = placementName;
    }
}
