/*
 * Stand-in for the Presage SDK's interstitial callback: told the outcome of
 * PresageInterstitial.load(). The stand-in only ever reports onAdNotAvailable.
 */
package io.presage.interstitial;

public interface PresageInterstitialCallback {

    void onAdNotAvailable();
}
