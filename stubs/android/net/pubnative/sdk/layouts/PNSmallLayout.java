/*
 * Stand-in for the PubNative SDK's PNSmallLayout (banner): its view stays empty because load()
 * always fails (see PNLayout); stopTrackingView() has nothing to stop.
 */
package net.pubnative.sdk.layouts;

import android.content.Context;

public class PNSmallLayout extends PNLayout {

    private PNSmallLayoutView view;

    public PNSmallLayoutView getView(Context context) {
        if (view == null) {
            view = new PNSmallLayoutView(context);
        }
        return view;
    }

    public void stopTrackingView() {
    }
}
