/*
 * The server's settings for this client, fetched first at start-up and cached by AppSettings for
 * the next start: newest game version, ad units and how the two ad platforms share the players,
 * the ad settings AdConfig is built from, and the server-down and hide-ads-in-game switches.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ServerData {

    private int gameVersion;
    private String adUnit1;
    private String fallbackAdUnit1;
    private double platform0chance;
    private double platform1chance;
    private int maxAdFailures;
    private boolean serverDown;
    private boolean hideAdsIngame;
    private String bannerPlacementKey;
    private String interstitialPlacementKey;
    private long interstitialInterval;
    private String adServerUrl;

    /** The newest game version; a higher value than the client's leads to the update notice. */
    public int getGameVersion() {
        return gameVersion;
    }

    /** The AdMob banner unit. */
    public String getAdUnit1() {
        return adUnit1;
    }

    /** The AdMob unit to use at a start when neither the server nor the cache answers. */
    public String getFallbackAdUnit1() {
        return fallbackAdUnit1;
    }

    /** Share of players (0 to 1) given ad platform 0 (AdMob). */
    public double getPlatform0chance() {
        return platform0chance;
    }

    /** Share of players (0 to 1) given ad platform 1 (the AdClient smart banner). */
    public double getPlatform1chance() {
        return platform1chance;
    }

    /** Failed banner loads in a row before the launcher switches platform. */
    public int getMaxAdFailures() {
        return maxAdFailures;
    }

    public boolean isServerDown() {
        return serverDown;
    }

    public boolean isHideAdsIngame() {
        return hideAdsIngame;
    }

    public String getBannerPlacementKey() {
        return bannerPlacementKey;
    }

    public String getInterstitialPlacementKey() {
        return interstitialPlacementKey;
    }

    /** Least time between two interstitials, in milliseconds. */
    public long getInterstitialInterval() {
        return interstitialInterval;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }
}
