/*
 * Stand-in for the AdClient SDK's SmartBannerAdView: an empty banner view. load() asks no server
 * and tells the listener on the main thread that the banner failed (onBannerFailed); nothing is
 * told after destroy().
 */
package com.nordenor.android.sdk.nativeads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

public class SmartBannerAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<ParamsType, Object> configuration = new HashMap<ParamsType, Object>();
    private AdSize adSize = AdSize.SMART_BANNER_FULL_WIDTH;
    private SmartBannerAdViewListener listener;
    private boolean destroyed;

    public SmartBannerAdView(Context context) {
        super(context);
    }

    public void setConfiguration(HashMap<ParamsType, Object> params) {
        configuration.clear();
        if (params != null) {
            configuration.putAll(params);
        }
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(SmartBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        final Object placement = configuration.get(ParamsType.AD_PLACEMENT_KEY);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onBannerFailed(SmartBannerAdView.this, "No ad available for placement " + placement);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume(Context context) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The events of a smart banner; the stand-in only ever reports onBannerFailed. */
    public interface SmartBannerAdViewListener {

        void onBannerLoading(SmartBannerAdView adView, boolean toCache, String adType);

        void onBannerImpression(SmartBannerAdView adView);

        void onBannerRefreshed(SmartBannerAdView adView, String adType);

        void onBannerFailed(SmartBannerAdView adView, String error);

        void onBannerClicked(SmartBannerAdView adView);
    }
}
