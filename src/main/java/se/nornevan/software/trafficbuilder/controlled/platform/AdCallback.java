/*
 * Told once when an interstitial ad request is over: after the ad was closed or clicked, or at
 * once when no ad was shown. The map loader waits for it before play starts.
 */
package se.nornevan.software.trafficbuilder.controlled.platform;

public interface AdCallback {

    void complete();
}
