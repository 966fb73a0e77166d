/*
 * Stand-in for the AdClient SDK's AdClientNativeAdBinder: only its ViewType, the roles a view of
 * a native ad layout can have, which renderers look views up by.
 */
package com.nordenor.android.sdk.nativeads;

public class AdClientNativeAdBinder {

    public enum ViewType {
        TITLE_TEXT_VIEW,
        CALL_TO_ACTION_VIEW,
        ICON_IMAGE_VIEW,
        MAIN_IMAGE_VIEW,
        PRIVACY_ICON_IMAGE_VIEW
    }
}
