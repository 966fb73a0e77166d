/*
 * Stand-in for the AdClient SDK's ParamsType: the keys of the configuration map callers hand to
 * an ad view (placement key, ad type, server url, refresh settings).
 */
package com.nordenor.android.sdk.type;

public enum ParamsType {
    AD_PLACEMENT_KEY,
    ADTYPE,
    AD_SERVER_URL,
    REFRESH_INTERVAL,
    REFRESH_AFTER_CLICK
}
