/*
 * Stand-in for the AdClient SDK's AdNetworkAdapter: the base of the adapters to outside ad
 * networks. Every adapter provides banners and interstitials; rewarded and native ads are
 * unsupported unless the adapter overrides them.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkRewarded;
import com.nordenor.android.sdk.view.AdNetworkView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkAdapter {

    private final AdNetworkConfig adNetworkConfig;

    protected AdNetworkAdapter(AdNetworkConfig adNetworkConfig) {
        this.adNetworkConfig = adNetworkConfig;
    }

    /** The parameter's string value; throws JSONException when it is missing. */
    protected String getAdNetworkParameter(JSONObject parameters, AdNetworkParameter parameter) throws JSONException {
        return parameters.getString(parameter.getKey());
    }

    public abstract AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) throws Exception;

    public abstract AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception;

    public AdNetworkRewarded getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        throw new UnsupportedOperationException(adNetworkConfig + " serves no rewarded ads");
    }

    public AdNetworkNativeAd getProvidedNativeAd(Context context, AdClientNativeAd nativeAd) throws Exception {
        throw new UnsupportedOperationException(adNetworkConfig + " serves no native ads");
    }
}
