/*
 * Stand-in for the AdClient SDK's listener on a myTarget interstitial: the network's "no ad"
 * becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.my.target.ads.InterstitialAd;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class MyTargetInterstitialListener extends AdNetworkListener implements InterstitialAd.InterstitialAdListener {

    public MyTargetInterstitialListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onNoAd(String reason, InterstitialAd ad) {
        onFailedToReceiveAd(adClientView, "myTarget: " + reason);
    }
}
