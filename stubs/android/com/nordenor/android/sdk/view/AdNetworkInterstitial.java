/*
 * Stand-in for the AdClient SDK's AdNetworkInterstitial: wraps the interstitial object (or its
 * listener) an outside network provided, keeping it referenced until destroy(). showAd() is the
 * adapter's; pause() and resume() are hooks.
 */
package com.nordenor.android.sdk.view;

public abstract class AdNetworkInterstitial {

    private Object networkAd;

    public AdNetworkInterstitial(Object networkAd) {
        this.networkAd = networkAd;
    }

    public abstract void showAd();

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        networkAd = null;
    }
}
