/*
 * Stand-in for the AdClient SDK's listener on a StartApp full-page ad: an ad that was not
 * received, or not displayed, becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppInterstitialListener extends AdNetworkListener implements AdEventListener, AdDisplayListener {

    public StartAppInterstitialListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onFailedToReceiveAd(StartAppAd ad) {
        onFailedToReceiveAd(adClientView, "StartApp: no interstitial received");
    }

    @Override
    public void adNotDisplayed(StartAppAd ad) {
        onFailedToReceiveAd(adClientView, "StartApp: interstitial not displayed");
    }
}
