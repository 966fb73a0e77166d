/*
 * Stand-in for the AdClient SDK's TargetingPolicy: whether user targeting and location may be
 * sent to ad networks. The stand-in has no user data and no consent record, so both are refused.
 */
package com.nordenor.android.sdk.managers;

import android.content.Context;

public final class TargetingPolicy {

    private TargetingPolicy() {
    }

    public static boolean isAllowed(Context context) {
        return false;
    }

    public static boolean isLocationAllowed(Context context) {
        return false;
    }
}
