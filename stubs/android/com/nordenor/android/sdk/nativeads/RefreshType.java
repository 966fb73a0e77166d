/*
 * Stand-in for the AdClient SDK's RefreshType: why a native ad is reloaded (its refresh interval
 * ran out, or it was clicked).
 */
package com.nordenor.android.sdk.nativeads;

public enum RefreshType {
    AFTER_REFRESH_INTERVAL,
    AFTER_CLICK
}
