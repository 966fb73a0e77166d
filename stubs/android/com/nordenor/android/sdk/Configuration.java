/*
 * Stand-in for the AdClient SDK's Configuration: the switches for the SDK's built-in test ads.
 * They are all off (testAdsPercent 0), so by default TestNativeAds never hands out a test ad.
 */
package com.nordenor.android.sdk;

public final class Configuration {

    /** Fraction (0..1) of native requests answered with a test ad. */
    public static double testAdsPercent = 0;
    public static boolean testAdsVideos = false;
    public static boolean testAdsImages = false;

    private Configuration() {
    }
}
