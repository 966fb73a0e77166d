/*
 * Serves Pubnative small-layout banners, large-layout interstitials and native ads from an app
 * token and placement name read at construction. Banner and interstitial requests first apply
 * targeting when TargetingPolicy permits, then call Pubnative.init. After that they create a
 * layout, attach a listener bound to the client view and load it. Targeting and COPPA mode go
 * through static Pubnative setters, so they apply to the SDK as a whole rather than to one layout.
 * The nested SmallLayoutAdView adapts a small layout to the client's AdNetworkView lifecycle.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.listeners.PubnativeLargeListener;
import com.nordenor.android.sdk.listeners.PubnativeSmallListener;
import com.nordenor.android.sdk.managers.TargetingPolicy;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdNetworkNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.PubnativeNativeAd;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdNetworkInterstitial;
import com.nordenor.android.sdk.view.AdNetworkView;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.layouts.PNLargeLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;
import net.pubnative.sdk.layouts.PNSmallLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

public class PubnativeAdapter extends AdNetworkAdapter {

    private String appToken;
    private String placementName;

    public PubnativeAdapter(AdNetworkConfig adNetworkConfig, JSONObject parameters) throws JSONException {
        super(adNetworkConfig);

        appToken = getAdNetworkParameter(parameters, AdNetworkParameter.PUBNATIVE_APP_TOKEN);
        placementName = getAdNetworkParameter(parameters, AdNetworkParameter.PLACEMENT_NAME);
    }

    @Override
    public AdNetworkView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean isChainAd) throws Exception {
        // Targeting is set before init and load, so it is already in place when the layout loads.
        if (TargetingPolicy.isAllowed(context)) {
            setUpCustomParams(adClientView.getParamParser().getTargetingParams());
        }
        Pubnative.init(context, appToken);

        PNSmallLayout pnSmallLayout = new PNSmallLayout();
        // The wrapper is built from the layout's own view and then handed to the load listener
        // together with the layout.
        SmallLayoutAdView pnView = new SmallLayoutAdView(pnSmallLayout, context);

        pnSmallLayout.setLoadListener(new PubnativeSmallListener(adClientView, pnSmallLayout, pnView));
        pnSmallLayout.load(context, appToken, placementName);

        return pnView;
    }

    @Override
    public AdNetworkInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        if (TargetingPolicy.isAllowed(context)) {
            setUpCustomParams(adClientView.getParamParser().getTargetingParams());
        }
        Pubnative.init(context, appToken);

        final PNLargeLayout pnLargeLayout = new PNLargeLayout();
        PubnativeLargeListener pnListener = new PubnativeLargeListener(adClientView, pnLargeLayout);

        pnLargeLayout.setLoadListener(pnListener);
        pnLargeLayout.load(context, appToken, placementName);

        // The wrapper is built around the load listener rather than the layout; showAd calls show
        // on the layout captured here.
        return new AdNetworkInterstitial(pnListener) {
            @Override
            public void showAd() {
                if (pnLargeLayout != null) {
                    pnLargeLayout.show();
                }
            }
        };
    }

    /**
     * A null targetingParams changes nothing. For children, only COPPA mode is turned on and an
     * empty model is still passed to setTargeting, so age, gender and interests are dropped.
     * Otherwise age is set only when positive, gender becomes "m" for MALE and "f" for any other
     * non-null value, and interests are copied only when non-empty.
     */
    private void setUpCustomParams(TargetingParams targetingParams) {
        if (targetingParams != null) {
            PNAdTargetingModel model = new PNAdTargetingModel();

            if (targetingParams.isForChildren()) {
                Pubnative.setCoppaMode(targetingParams.isForChildren());
            } else {
                if (targetingParams.getAge() > 0) {
                    model.age = targetingParams.getAge();
                }
                if (targetingParams.getGender() != null) {
                    model.gender = targetingParams.getGender() == Gender.MALE ? "m" : "f";
                }
                // size is called on getInterests directly, so it must return a non-null list here.
                if (targetingParams.getInterests().size() > 0) {
                    model.interests = new ArrayList<>(targetingParams.getInterests());
                }
            }
            Pubnative.setTargeting(model);
        }
    }

    @Override
    public AdNetworkNativeAd getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd nativeAd) throws Exception {
        // Native ads skip targeting and init in this method; only the token and placement name are
        // passed on.
        return new PubnativeNativeAd(context, nativeAd, appToken, placementName);
    }

    /**
     * Lets the client treat a small layout as an AdNetworkView. The base view comes from the
     * layout, while getView returns a separately stored PNSmallLayoutView.
     */
    public static class SmallLayoutAdView extends AdNetworkView {

        private PNSmallLayout layout;

        private PNSmallLayoutView smallLayoutView;

        SmallLayoutAdView(PNSmallLayout pnSmallLayout, Context context) {
            super(pnSmallLayout.getView(context));
            layout = pnSmallLayout;
        }

        @Override
        public PNSmallLayoutView getView() {
            // Returns null until setPNSmallLayoutView has been called.
            return smallLayoutView;
        }

        @Override
        public void destroy() {
            // destroy only stops view tracking on the layout.
            layout.stopTrackingView();
        }

        public void setPNSmallLayoutView(PNSmallLayoutView layoutView) {
            smallLayoutView = layoutView;
        }
    }
}
