/*
 * Stand-in for the AdClient SDK's AdNetworkParameter: the keys an adapter reads from the JSON
 * parameters of its network. getKey() is the JSON key: the constant name in lower case.
 */
package com.nordenor.android.sdk.type;

import java.util.Locale;

public enum AdNetworkParameter {
    SLOT_ID,
    API_KEY,
    PUBNATIVE_APP_TOKEN,
    PLACEMENT_NAME,
    APPLICATION_ID,
    AD_RETURN,
    SDK_KEY,
    GAME_ID,
    PLACEMENT_ID_UNITY_ADS;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
