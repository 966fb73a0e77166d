/*
 * Stand-in for the AdClient SDK's StartApp native ad: it only keeps its application id; the
 * stand-in SDK never asks StartApp for a native ad.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;

public class StartAppNativeAd extends AdNetworkNativeAd {

    private final String applicationId;
    private final boolean adReturn;

    public StartAppNativeAd(Context context, AdClientNativeAd nativeAd, String applicationId, boolean adReturn) {
        super(context, nativeAd);
        this.applicationId = applicationId;
        this.adReturn = adReturn;
    }
}
