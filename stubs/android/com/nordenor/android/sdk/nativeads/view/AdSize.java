/*
 * Stand-in for the AdClient SDK's banner AdSize: SMART_BANNER_FULL_WIDTH spans the screen width
 * and is 50 dp high, or 90 dp on screens at least 728 dp wide (the standard banner heights).
 */
package com.nordenor.android.sdk.nativeads.view;

import android.content.Context;
import android.util.DisplayMetrics;

public enum AdSize {
    SMART_BANNER_FULL_WIDTH;

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        int heightDp = screenWidthDp >= 728 ? 90 : 50;
        return (int) (heightDp * metrics.density + 0.5f);
    }
}
