/*
 * Adapts the myTarget SDK to the client's banner, interstitial, rewarded and native ad requests,
 * all built from the integer slot id read in the constructor. Each getProvided method first pushes
 * the current GDPR consent to MyTargetPrivacy. It then creates the SDK object, wires a listener
 * bound to the client view, starts loading and returns a wrapper that the client drives through
 * show, pause, resume and destroy. Interstitial and rewarded requests go through loadAd, which
 * stores the new ad in a shared field that the returned wrapper copies when it is built.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.MyTargetInterstitialListener;
import com.nordenor.android.sdk.listeners.MyTargetViewListener;
import com.nordenor.android.sdk.managers.TargetingPolicy;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.MyTargetNativeAd;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkRewarded;
import com.nordenor.android.sdk.view.AdNetworkView;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTargetAdapter extends AdNetworkAdapter {

    /**
     * Read with getInt, so a missing or non-integer SLOT_ID makes the constructor throw
     * JSONException; every ad format built here uses this one value.
     */
    private int slotId;
    /**
     * Holds the ad most recently created by loadAd; it is only read right after loadAd returns,
     * when a wrapper is built around it.
     */
    private InterstitialAd interstitialAd;

    public MyTargetAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);

        slotId = parameters.getInt(AdNetworkParameter.SLOT_ID.getKey());
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) throws Exception {
        // Consent is set before the view is created, so it is already in place when load is called
        // below.
        initGDPR(context);

        final MyTargetView myTargetView = new MyTargetView(context);
        myTargetView.init(slotId, false);

        // Targeting data is applied only when TargetingPolicy allows it for this context;
        // otherwise the view loads with no custom params.
        if (TargetingPolicy.isAllowed(context)) {
            setUpCustomParams(myTargetView.getCustomParams(), adClientView.getParamParser().getTargetingParams());
        }
        adClientView.setVisibility(View.VISIBLE);

        // The ad type's size is multiplied by screen density and truncated to whole pixels: a 320
        // by 50 type at density 1.5 becomes 480 by 75, and a height of 50 at density 2.625 gives
        // 131.25, cut to 131.
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) (adType.getWidth() * density), (int) (adType.getHeight() * density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        myTargetView.setLayoutParams(layoutParams);

        // The view is attached to the client view and given its listener before load is called, so
        // load callbacks have a place to report to.
        adClientView.addView(myTargetView);
        myTargetView.setListener(new MyTargetViewListener(adClientView));
        myTargetView.load();

        // resume runs the base class first and the SDK view second, while pause and destroy run
        // the SDK view first and the base class last.
        return new AdNetworkView(myTargetView) {

            @Override
            public void resume() {
                super.resume();
                if (myTargetView != null) {
                    myTargetView.resume();
                }
            }

            @Override
            public void pause() {
                if (myTargetView != null) {
                    myTargetView.pause();
                }
                super.pause();
            }

            @Override
            public void destroy() {
                if (myTargetView != null) {
                    myTargetView.destroy();
                }
                super.destroy();
            }
        };
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        initGDPR(context);
        // showAd and destroy use the ad held by the wrapper. Interstitial and rewarded requests
        // share the adapter field, and each loadAd call replaces it.
        loadAd(context, adClientView);

        return new AdNetworkInterstitial(interstitialAd) {
            // destroy clears only this wrapper's copy and leaves the adapter field untouched.
            private InterstitialAd interstitialAd = MyTargetAdapter.this.interstitialAd;

            @Override
            public void showAd() {
                // No readiness check is made here; show is called on whatever ad this wrapper
                // holds.
                interstitialAd.show();
            }

            @Override
            public void destroy() {
                // The first destroy nulls the copy, so a second destroy skips the SDK call.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = null;
                super.destroy();
            }
        };
    }

    @Override
    public AdNetworkRewarded getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        initGDPR(context);
        loadAd(context, adClientView);

        // The wrapper is built after loadAd, so the constructor argument and the copied field both
        // refer to the ad just created.
        return new AdNetworkRewarded(interstitialAd) {
            // This copy is taken when the wrapper is built, so a later loadAd for another request
            // does not change what this wrapper shows or destroys.
            private InterstitialAd interstitialAd = MyTargetAdapter.this.interstitialAd;
            @Override
            public void showAd() {
                interstitialAd.show();
            }

            @Override
            public void destroy() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = null;
                super.destroy();
            }
        };
    }

    /**
     * Each call replaces the shared field with a fresh ad for the slot, binds a listener to the
     * given client view and starts loading.
     */
    private void loadAd(Context context, AbstractAdClientView adClientView) {
        interstitialAd = new InterstitialAd(slotId, context);
        interstitialAd.setListener(new MyTargetInterstitialListener(adClientView));
        interstitialAd.load();
    }

    @Override
    public AdNetworkNativeAd getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        initGDPR(context);
        // Native ads receive only the slot id; consent is still set first, as for the other
        // formats.
        return new MyTargetNativeAd(context, nativeAd, slotId);
    }

    /**
     * Nothing is set unless both objects are non-null. Age is passed only when positive, so 0 or a
     * negative age leaves it unset.
     */
    private void setUpCustomParams(CustomParams customParams, TargetingParams targetingParams) {
        if (customParams != null && targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                customParams.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                // 1 = male, 2 = female
                int gender = targetingParams.getGender() == Gender.MALE ? 1 : 2;
                // Any non-null gender other than MALE is sent as 2.
                customParams.setGender(gender);
            }
            if (targetingParams.getLanguage() != null) {
                customParams.setLang(targetingParams.getLanguage());
            }
        }
    }

    /**
     * Maps the consent state to one boolean: PERSONALIZED gives true, UNKNOWN gives true only when
     * consent is reported as NOT_REQUIRED, and any other status gives false. For example, UNKNOWN
     * with REQUIRED yields false.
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
        // The value goes through a static setter, so it is not tied to any single ad object built
        // here.
        MyTargetPrivacy.setUserConsent(hasUserConsent);
    }
}
