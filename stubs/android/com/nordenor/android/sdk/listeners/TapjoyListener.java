/*
 * Stand-in for the AdClient SDK's listener on a Tapjoy placement: a failed connect or a failed
 * content request becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;

public class TapjoyListener extends AdNetworkListener implements TJPlacementListener, TJConnectListener, TJPlacementVideoListener {

    private TJPlacement placement;

    public TapjoyListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    public void setPlacement(TJPlacement placement) {
        this.placement = placement;
    }

    @Override
    public void onConnectFailure() {
        onFailedToReceiveAd(adClientView, "Tapjoy: connect failed");
    }

    @Override
    public void onRequestFailure(TJPlacement failed, String message) {
        onFailedToReceiveAd(adClientView, "Tapjoy: " + message);
    }
}
