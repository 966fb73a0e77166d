/*
 * Stand-in for the Tapjoy SDK entry point: it never connects. connect() tells its listener on
 * the main thread that connecting failed, isConnected() stays false, and the activity, debug and
 * consent calls are only remembered.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {

    private static Activity activity;
    private static boolean debugEnabled;
    private static String userConsent;
    private static boolean subjectToGdpr;

    private Tapjoy() {
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static boolean isConnected() {
        return false;
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static void onActivityStart(Activity started) {
        activity = started;
    }

    public static void onActivityStop(Activity stopped) {
        if (activity == stopped) {
            activity = null;
        }
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static void subjectToGDPR(boolean gdprApplicable) {
        subjectToGdpr = gdprApplicable;
    }
}
