/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an AdView reports to. Both
 * are empty hooks the caller overrides. The stand-in AdView only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
