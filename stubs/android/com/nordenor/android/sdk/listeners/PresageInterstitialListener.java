/*
 * Stand-in for the AdClient SDK's listener on a Presage interstitial: "no ad available" becomes a
 * failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

import io.presage.interstitial.PresageInterstitialCallback;

public class PresageInterstitialListener extends AdNetworkListener implements PresageInterstitialCallback {

    public PresageInterstitialListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onAdNotAvailable() {
        onFailedToReceiveAd(adClientView, "Presage: no ad available");
    }
}
