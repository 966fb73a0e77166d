/*
 * Stand-in for the StartApp SDK entry point: init and the consent record are only remembered;
 * nothing is contacted.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {

    private static String applicationId;
    private static SDKAdPreferences adPreferences;
    private static boolean userConsent;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String appId, SDKAdPreferences preferences, boolean returnAds) {
        applicationId = appId;
        adPreferences = preferences;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        userConsent = enabled;
    }
}
