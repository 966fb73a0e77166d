/*
 * How the launcher shows ads: the AdMob banner unit, the AdClient banner and interstitial
 * placements and ad server, the least time between interstitials, and after how many failed
 * banner loads it switches to which platform (0 AdMob, 1 AdClient). Built from the server data,
 * or from a bare AdMob unit when the server cannot be reached.
 */
package se.nornevan.software.trafficbuilder.controlled.ui;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;

public class AdConfig {

    private final String adMobId;
    private final int maxFailures;
    private final String bannerPlacementKey;
    private final String interstitialPlacementKey;
    private final String adServerUrl;
    private final long interstitialInterval;
    private final int adMobFallback;
    private final int smartBannerFallback;

    /** The server's ad settings; a failing platform hands over to the other one. */
    public AdConfig(ServerData data) {
        adMobId = data.getAdUnit1();
        maxFailures = data.getMaxAdFailures();
        bannerPlacementKey = data.getBannerPlacementKey();
        interstitialPlacementKey = data.getInterstitialPlacementKey();
        adServerUrl = data.getAdServerUrl();
        interstitialInterval = data.getInterstitialInterval();
        adMobFallback = 1;
        smartBannerFallback = 0;
    }

    /** AdMob banners only, without interstitials; after failures AdMob is tried again later. */
    public AdConfig(String adMobId, int maxFailures) {
        this.adMobId = adMobId;
        this.maxFailures = maxFailures;
        bannerPlacementKey = null;
        interstitialPlacementKey = null;
        adServerUrl = null;
        interstitialInterval = 0;
        adMobFallback = 0;
        smartBannerFallback = 0;
    }

    public String getAdMobId() {
        return adMobId;
    }

    /** Interstitials run only with a placement to ask for. */
    public boolean isInterstitialEnabled() {
        return interstitialPlacementKey != null && interstitialPlacementKey.length() > 0;
    }

    public String getInterstitialPlacementKey() {
        return interstitialPlacementKey;
    }

    public String getBannerPlacementKey() {
        return bannerPlacementKey;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }

    /** Least time between two interstitials, in milliseconds. */
    public long getInterstitialInterval() {
        return interstitialInterval;
    }

    public int getMaxFailures() {
        return maxFailures;
    }

    public int getAdMobFallback() {
        return adMobFallback;
    }

    public int getSmartBannerFallback() {
        return smartBannerFallback;
    }
}
