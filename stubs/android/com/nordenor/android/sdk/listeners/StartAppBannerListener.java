/*
 * Stand-in for the AdClient SDK's listener on a StartApp banner: a banner that received no ad
 * becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.ads.banner.BannerListener;

public class StartAppBannerListener extends AdNetworkListener implements BannerListener {

    public StartAppBannerListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        onFailedToReceiveAd(adClientView, "StartApp: no banner received");
    }
}
