/*
 * Serves Tapjoy interstitial and rewarded content through one placement named in the config;
 * banner views throw UnsupportedOperationException. Both request paths run init, which replaces
 * the shared listener and placement fields and sets consent and the activity. It then either
 * requests content at once when the SDK is already connected, or connects first with the listener.
 * The returned wrappers map pause and resume to Tapjoy's activity stop and start calls, and show
 * through the adapter's current placement field.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.TapjoyListener;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkRewarded;
import com.nordenor.android.sdk.view.AdNetworkView;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.epomapps.android.consent.model.GDPRConsentStatus;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TapjoyAdapter extends AdNetworkAdapter {

    private String sdkKey;
    private String placementName;
    /**
     * Replaced by every init call; each wrapper is built right after init and so receives the new
     * listener.
     */
    private TapjoyListener listener;
    /**
     * show reads this field when an ad is displayed, so a wrapper shows whichever placement the
     * latest init stored.
     */
    private TJPlacement placement;

    public TapjoyAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);

        sdkKey = getAdNetworkParameter(parameters, AdNetworkParameter.SDK_KEY);
        placementName = getAdNetworkParameter(parameters, AdNetworkParameter.PLACEMENT_NAME);
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        init(context, adClientView);

        return new AdNetworkInterstitial(listener) {
            @Override
            public void showAd() {
                show(adClientView);
            }

            @Override
            public void pause() {
                // The captured context must be an Activity for this cast.
                Tapjoy.onActivityStop((Activity) context);
            }

            @Override
            public void resume() {
                Tapjoy.onActivityStart((Activity) context);
            }

            @Override
            public void destroy() {
                super.destroy();
            }
        };
    }

    @Override
    public AdNetworkRewarded getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        init(context, adClientView);

        return new AdNetworkRewarded(listener) {
            @Override
            public void showAd() {
                show(adClientView);
            }

            @Override
            public void pause() {
                Tapjoy.onActivityStop((Activity) context);
            }

            @Override
            public void resume() {
                Tapjoy.onActivityStart((Activity) context);
            }

            @Override
            public void destroy() {
                super.destroy();
            }
        };
    }

    /**
     * The listener is created first because the placement, the connect call and the video
     * callbacks all take it.
     */
    private void init(Context context, AbstractAdClientView adClientView) {
        listener = new TapjoyListener(adClientView);
        initGDPR(context);
        Tapjoy.setActivity((Activity) context);
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // In test mode, logging is enabled; the flags are only used if connect is called below.
        if (AbstractAdClientView.isTestMode()) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        placement = Tapjoy.getPlacement(placementName, listener);
        placement.setMediationName("examplemediation");
        placement.setAdapterVersion("3.9.0");
        listener.setPlacement(placement);

        // When the SDK is already connected, content is requested now; otherwise only connect is
        // called here, with the listener.
        if (Tapjoy.isConnected()) {
            placement.requestContent();
        } else {
            Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags, listener);
        }

        // The listener's timer starts after either the content request or the connect call has
        // been made.
        listener.startTimer();
        placement.setVideoListener(listener);
    }

    /**
     * Consent is "1" only for PERSONALIZED, so UNKNOWN always gives "0" here. The user is marked
     * subject to GDPR only when consent is REQUIRED.
     */
    private void initGDPR(Context context) {
        Tapjoy.setUserConsent(GDPRConsentInformationManager.getInstance(context).getGDPRConsentStatus() ==
                GDPRConsentStatus.PERSONALIZED ? "1" : "0");
        Tapjoy.subjectToGDPR(GDPRConsentInformationManager.getInstance(context).getGDPRConsentIsRequiredStatus() ==
                GDPRConsentIsRequiredStatus.REQUIRED);
    }

    /**
     * A null placement is reported as a failure through the current listener instead of being
     * shown.
     */
    private void show(AbstractAdClientView view) {
        if (placement != null) {
            placement.showContent();
        } else {
            listener.onFailedToReceiveAd(view, "Error displaying rewarded ad");
        }
    }
}
