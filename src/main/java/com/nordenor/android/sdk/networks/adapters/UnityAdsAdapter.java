/*
 * Serves Unity Ads interstitial and rewarded ads for a game id and an optional placement id;
 * banner views throw UnsupportedOperationException. Both paths run initAd, which binds a new
 * listener to the client view and registers it through the static UnityAds setter. initAd also
 * sets debug mode from test mode and writes GDPR consent metadata. If the SDK is already
 * initialized, the listener is told at once that an ad loaded; otherwise initialization starts and
 * the listener's timer runs. show displays the placement only when UnityAds reports it ready.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.UnityAdsListener;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkRewarded;
import com.nordenor.android.sdk.view.AdNetworkView;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdsAdapter extends AdNetworkAdapter {

    private String gameId;
    /**
     * Stays null when PLACEMENT_ID_UNITY_ADS is missing, because the constructor only logs that
     * case.
     */
    private String placementId;
    /**
     * Replaced on every initAd; wrappers read it after initAd returns, so each one gets the
     * listener for its own request.
     */
    private UnityAdsListener listener;

    public UnityAdsAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);

        gameId = getAdNetworkParameter(parameters, AdNetworkParameter.GAME_ID);
        try {
            placementId = getAdNetworkParameter(parameters, AdNetworkParameter.PLACEMENT_ID_UNITY_ADS);
        } catch (JSONException ex) {
            AdClientLog.d("AdClientSDK", "UnityAds: Cannot get placementId", ex);
        }
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        initAd(context, adClientView);

        // listener is read after initAd has replaced it, so the wrapper holds this request's
        // listener.
        return new AdNetworkInterstitial(listener) {
            @Override
            public void showAd() {
                show(context, adClientView);
            }
        };
    }

    @Override
    public AdNetworkRewarded getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        listener = new UnityAdsListener(adClientView, placementId);
        initAd(context, adClientView);

        return new AdNetworkRewarded(listener) {
            @Override
            public void showAd() {
                show(context, adClientView);
            }
        };
    }

    private void initAd(Context context, AbstractAdClientView adClientView) {
        listener = new UnityAdsListener(adClientView, placementId);
        boolean isTestMode = AbstractAdClientView.isTestMode();

        AdClientLog.d("AdClientSDK", "[UNITY] [" + adClientView.getAdType().toString() + "]: UnityAds.isInitialized(): " + UnityAds.isInitialized()
                + ", UnityAds.isReady(placementId) = " + UnityAds.isReady(placementId));

        // The listener is registered through a static setter, not on any single ad object.
        UnityAds.setListener(listener);
        UnityAds.setDebugMode(isTestMode);
        initGDPR(context);
        // When the SDK is already initialized, the loaded callback fires right away with no timer;
        // otherwise initialize is called and the timer guards the wait.
        if (UnityAds.isInitialized()) {
            listener.onUnityAdsLoadedAd();
        } else {
            UnityAds.initialize((Activity) context, gameId, listener);
            listener.startTimer();
        }
    }

    private void show(Context context, AbstractAdClientView adClientView) {
        // When the placement is not ready, a failure naming the client's ad type is reported
        // instead of calling show.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show((Activity) context, placementId);
        } else {
            listener.onFailedToReceiveAd(adClientView, "Error displaying " + adClientView.getAdType().toString() + " ad");
        }
    }

    /**
     * PERSONALIZED gives true, UNKNOWN gives true only when consent is NOT_REQUIRED, and any other
     * status gives false. The result is written as "gdpr.consent" metadata and committed so it
     * takes effect.
     */
    private void initGDPR(Context context) {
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
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", hasUserConsent);
        gdprMetaData.commit();
    }
}
