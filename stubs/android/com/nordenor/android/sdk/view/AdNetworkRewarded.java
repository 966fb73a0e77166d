/*
 * Stand-in for the AdClient SDK's AdNetworkRewarded: a rewarded full-screen ad from an outside
 * network, handled like an interstitial (no reward is ever granted: no ad ever loads).
 */
package com.nordenor.android.sdk.view;

public abstract class AdNetworkRewarded extends AdNetworkInterstitial {

    public AdNetworkRewarded(Object networkAd) {
        super(networkAd);
    }
}
