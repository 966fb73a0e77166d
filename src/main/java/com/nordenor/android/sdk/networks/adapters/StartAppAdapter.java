/*
 * Serves StartApp banners, full-page interstitials and native ads from an application id and an
 * optional ad-return flag read at construction. Banner and interstitial requests run init, which
 * initializes the SDK with an Activity, ad preferences built from targeting data and the ad-return
 * flag. init also disables the splash ad and pushes GDPR consent. Banners come back as a Banner
 * view sized from the ad type, with pause and resume forwarded to a separate StartAppAd.
 * Interstitials load in FULLPAGE mode and show through the same listener that received the load.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.nordenor.android.sdk.listeners.StartAppBannerListener;
import com.nordenor.android.sdk.listeners.StartAppInterstitialListener;
import com.nordenor.android.sdk.managers.TargetingPolicy;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.StartAppNativeAd;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkView;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAppAdapter extends AdNetworkAdapter {

    private String applicationId;
    private boolean adReturn;

    public StartAppAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);

        applicationId = getAdNetworkParameter(parameters, AdNetworkParameter.APPLICATION_ID);
        try {
            // AD_RETURN is optional: a missing key is logged and leaves the flag false.
            // parseBoolean returns true only for "true" in any letter case, so any other text also
            // gives false.
            adReturn = Boolean.parseBoolean(getAdNetworkParameter(parameters, AdNetworkParameter.AD_RETURN));
        } catch (JSONException e) {
            AdClientLog.e("AdClientSDK", "Can't find parameter " + AdNetworkParameter.AD_RETURN, e);
            adReturn = false;
        }
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) throws Exception {
        // These two sizes are refused by logging and returning null rather than throwing, so
        // callers must handle a null view.
        if (adType == AdType.BANNER_120X600 || adType == AdType.BANNER_300X250) {
            AdClientLog.e("AdClientSDK", "StartApp doesn't support specified format", null);
            return null;
        }
        // This instance is never attached to the banner; the wrapper below only uses it for pause
        // and resume.
        final StartAppAd startAppAd = new StartAppAd(context);

        // SDK setup and consent run before the Banner is constructed.
        init(context, adClientView);
        Banner banner = new Banner(context, new StartAppBannerListener(adClientView));
        // Sizes are rounded to the nearest pixel by dpToPx.
        ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(
                dpToPx(adType.getWidth(), context), dpToPx(adType.getHeight(), context));
        banner.setLayoutParams(lparam);

        return new AdNetworkView(banner) {
            @Override
            public void pause() {
                startAppAd.onPause();
            }

            @Override
            public void resume() {
                startAppAd.onResume();
            }
        };
    }

    private void init(Context context, AbstractAdClientView adClientView) {
        // The context must be an Activity for this cast. Ad preferences are rebuilt from the
        // current targeting data on every call.
        StartAppSDK.init((Activity) context, applicationId, getSdkAdPreferences(context, adClientView.getParamParser().getTargetingParams()), adReturn);
        StartAppAd.disableSplash();

        setUserConsent(context);
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {

        init(context, adClientView);

        final StartAppAd startAppAd = new StartAppAd(context);
        final StartAppInterstitialListener listener = new StartAppInterstitialListener(adClientView);
        // Loading starts at once. The same listener is passed to showAd later, so load and show
        // events reach the same client view.
        startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, listener);

        return new AdNetworkInterstitial(listener) {
            @Override
            public void showAd() {
                if (startAppAd != null) {
                    // Automatic interstitials are disabled right before each explicit show.
                    StartAppAd.disableAutoInterstitial();
                    startAppAd.showAd(listener);
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }
        };
    }

    @Override
    public AdNetworkNativeAd getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // Native ads get the id and flag but do not run init in this method.
        return new StartAppNativeAd(context, nativeAd, applicationId, adReturn);
    }

    /**
     * Preferences stay at their defaults unless TargetingPolicy allows targeting and params is
     * non-null. In that case age is passed as is, even when it is zero, and gender maps MALE to
     * MALE and any other non-null value to FEMALE.
     */
    private SDKAdPreferences getSdkAdPreferences(Context context, TargetingParams params) {
        SDKAdPreferences adPreferences = new SDKAdPreferences();

        if (TargetingPolicy.isAllowed(context) && params != null) {
            adPreferences.setAge(params.getAge());

            if (params.getGender() != null) {
                Gender genderParams = params.getGender();
                SDKAdPreferences.Gender gender =
                        (genderParams == Gender.MALE) ? SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE;
                adPreferences.setGender(gender);
            }
        }
        return adPreferences;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 53 dp at density 1.5 is 79.5, plus
     * 0.5 gives 80, where plain truncation would give 79.
     */
    private int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        return (int) (dp * density + 0.5f);
    }

    /**
     * PERSONALIZED gives true, UNKNOWN gives true only when consent is NOT_REQUIRED, and any other
     * status gives false. The result is sent with the "EULA" label and the current time in
     * milliseconds.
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
        StartAppSDK.setUserConsent(context, "EULA", System.currentTimeMillis(), hasUserConsent);
    }
}
