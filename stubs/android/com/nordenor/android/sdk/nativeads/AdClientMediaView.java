/*
 * Stand-in for the AdClient SDK's AdClientMediaView: the view a native ad's video or main image
 * is shown in. It stays empty, since no ad ever loads.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdClientMediaView extends FrameLayout {

    public AdClientMediaView(Context context) {
        super(context);
    }
}
