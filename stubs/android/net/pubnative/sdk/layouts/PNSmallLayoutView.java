/*
 * Stand-in for the PubNative SDK's PNSmallLayoutView: the empty view a small (banner) layout
 * would fill with its ad.
 */
package net.pubnative.sdk.layouts;

import android.content.Context;
import android.widget.FrameLayout;

public class PNSmallLayoutView extends FrameLayout {

    public PNSmallLayoutView(Context context) {
        super(context);
    }
}
