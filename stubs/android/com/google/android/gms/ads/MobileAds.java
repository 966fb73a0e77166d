/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds: initialize only remembers the app id;
 * nothing is contacted and no ad ever becomes available.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
