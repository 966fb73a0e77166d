/*
 * Stand-in for the AdClient SDK's AssetType: the kinds of text and image assets a native ad
 * response carries.
 */
package com.nordenor.android.sdk.nativeads.asset;

public enum AssetType {
    TITLE_TEXT,
    DESCRIPTION_TEXT,
    CALL_TO_ACTION_TEXT,
    ICON_IMAGE,
    MAIN_IMAGE,
    PRIVACY_ICON_IMAGE,
    RATING,
    SPONSORED_TEXT
}
