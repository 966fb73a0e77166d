/*
 * Serves Presage interstitials for the client; banner views are not supported and throw
 * UnsupportedOperationException. Each interstitial request starts the SDK with the configured API
 * key and pushes the current GDPR consent. It then creates and loads an interstitial whose
 * listener is bound to the client view. The returned wrapper shows the ad only after it has
 * loaded, and otherwise reports a failure through that same listener.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.PresageInterstitialListener;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkView;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;

import org.json.JSONException;
import org.json.JSONObject;

public class PresageAdapter extends AdNetworkAdapter {

    private final String apiKey;

    public PresageAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);
        apiKey = getAdNetworkParameter(parameters, AdNetworkParameter.API_KEY);
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        // start runs on every interstitial request, before consent is set and before the
        // interstitial is created.
        Presage.getInstance().start(apiKey, context);
        setUserConsent(context);
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        final PresageInterstitial interstitial = new PresageInterstitial((Activity) context);
        final PresageInterstitialListener listener = new PresageInterstitialListener(adClientView);
        interstitial.setInterstitialCallback(listener);
        interstitial.load();

        return new AdNetworkInterstitial(interstitial) {
            @Override
            public void showAd() {
                // Showing before loading has finished is turned into a failure callback instead of
                // a call to show.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    listener.onFailedToReceiveAd(adClientView);
                }
            }
        };
    }

    /**
     * PERSONALIZED gives true, UNKNOWN gives true only when consent is NOT_REQUIRED, and any other
     * status gives false. The result is set on the shared Presage instance, not on a single
     * interstitial.
     */
    private void setUserConsent(Context context) {
        boolean hasUserConsent;
        switch (GDPRConsentInformationManager.getInstance(context).getGDPRConsentStatus()) {
            case PERSONALIZED:
                hasUserConsent = true;
                break;
            case UNKNOWN:
                // If UNKNOWN and NOT_REQUIRED handle as personalized.
                hasUserConsent = GDPRConsentInformationManager.getInstance(context).getGDPRConsentIsRequiredStatus() ==
                        GDPRConsentIsRequiredStatus.NOT_REQUIRED;
                break;
            default:
                hasUserConsent = false;
                break;
        }
        Presage.getInstance().setHasUserConsent(hasUserConsent);
    }
}
