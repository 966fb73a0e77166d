/*
 * Stand-in for the AdClient SDK's EventReporter, which would send impression, click and error
 * beacons to the ad server. There is no ad server: each report is only logged.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;

final class EventReporter {

    private EventReporter() {
    }

    static void reportImpression(Context context, String adServerUrl, String trackingData) {
        AdClientLog.d("AdClientSDK", "Impression not sent (no ad server): " + trackingData);
    }

    static void reportClick(Context context, String adServerUrl, String trackingData) {
        AdClientLog.d("AdClientSDK", "Click not sent (no ad server): " + trackingData);
    }

    static void reportError(Context context, String adServerUrl, String trackingData) {
        AdClientLog.d("AdClientSDK", "Error not sent (no ad server): " + trackingData);
    }
}
