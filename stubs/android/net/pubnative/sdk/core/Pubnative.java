/*
 * Stand-in for the PubNative SDK entry point: init, COPPA mode and targeting are only remembered;
 * nothing is contacted.
 */
package net.pubnative.sdk.core;

import android.content.Context;

import net.pubnative.sdk.core.request.PNAdTargetingModel;

public final class Pubnative {

    private static String appToken;
    private static boolean coppaMode;
    private static PNAdTargetingModel targeting;

    private Pubnative() {
    }

    public static void init(Context context, String appToken) {
        Pubnative.appToken = appToken;
    }

    public static void setCoppaMode(boolean enabled) {
        coppaMode = enabled;
    }

    public static void setTargeting(PNAdTargetingModel model) {
        targeting = model;
    }
}
