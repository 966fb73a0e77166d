/*
 * Stand-in for the AdClient SDK's AdNetworkConfig: which outside ad network an adapter or an ad
 * response belongs to (its name() appears in the SDK's log lines).
 */
package com.nordenor.android.sdk.type;

public enum AdNetworkConfig {
    MYTARGET,
    PRESAGE,
    PUBNATIVE,
    STARTAPP,
    TAPJOY,
    UNITYADS
}
