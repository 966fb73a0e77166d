/*
 * Stand-in for the AdClient SDK's Util: string helpers, the request base url built from the
 * configured ad server url, and opening a link in a browser through an Android intent.
 */
package com.nordenor.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Util {

    /** Path of the native ads API below the ad server url. */
    public static final String ADS_API_NATIVE = "native";

    private Util() {
    }

    public static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** serverUrl + "/" + api, followed by "?" when a query will be appended. */
    public static String getBaseUrl(Object serverUrl, String api, boolean withQuery) {
        String base = serverUrl == null ? "" : serverUrl.toString();
        if (!base.isEmpty() && !base.endsWith("/")) {
            base += "/";
        }
        return base + api + (withQuery ? "?" : "");
    }

    public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean openBrowsableIfPossible(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isActivityAvailableForIntent(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
