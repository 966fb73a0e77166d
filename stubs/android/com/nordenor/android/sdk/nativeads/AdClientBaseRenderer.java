/*
 * Stand-in for the AdClient SDK's AdClientBaseRenderer: the app's renderer draws a native ad into
 * its own layout. This is only the contract AdClientNativeAd uses; the app supplies the subclass.
 */
package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdClientBaseRenderer {

    /** The view of the given role inside root, or null when the layout has none. */
    public abstract View getViewByType(View root, AdClientNativeAdBinder.ViewType viewType);

    /** Whether the layout binds a view to the given role. */
    public abstract boolean isViewBound(AdClientNativeAdBinder.ViewType viewType);

    public abstract View createAdView(Activity activity, ViewGroup parent);

    public abstract void renderAdView(View view, AdClientNativeAd nativeAd);

    /** The view this renderer last rendered the ad into, or null. */
    public abstract View getRegisteredView(AdClientNativeAd nativeAd);

    public abstract void unregisterView(AdClientNativeAd nativeAd);

    public abstract void performClick(View view);
}
