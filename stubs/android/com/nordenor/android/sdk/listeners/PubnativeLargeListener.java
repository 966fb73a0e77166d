/*
 * Stand-in for the AdClient SDK's listener on a PubNative interstitial layout: a failed layout
 * load becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

import net.pubnative.sdk.layouts.PNLargeLayout;
import net.pubnative.sdk.layouts.PNLayout;

public class PubnativeLargeListener extends AdNetworkListener implements PNLayout.LoadListener {

    private final PNLargeLayout layout;

    public PubnativeLargeListener(AbstractAdClientView adClientView, PNLargeLayout layout) {
        super(adClientView);
        this.layout = layout;
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout failed, Exception exception) {
        onFailedToReceiveAd(adClientView, "PubNative: " + exception.getMessage());
    }
}
