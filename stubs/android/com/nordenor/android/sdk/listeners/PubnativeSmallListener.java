/*
 * Stand-in for the AdClient SDK's listener on a PubNative banner layout: a failed layout load
 * becomes a failed load of the ad view (the adapter's wrapper never gets a view to show).
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.networks.adapters.PubnativeAdapter;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import net.pubnative.sdk.layouts.PNLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;

public class PubnativeSmallListener extends AdNetworkListener implements PNLayout.LoadListener {

    private final PNSmallLayout layout;
    private final PubnativeAdapter.SmallLayoutAdView adView;

    public PubnativeSmallListener(AbstractAdClientView adClientView, PNSmallLayout layout, PubnativeAdapter.SmallLayoutAdView adView) {
        super(adClientView);
        this.layout = layout;
        this.adView = adView;
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout failed, Exception exception) {
        onFailedToReceiveAd(adClientView, "PubNative: " + exception.getMessage());
    }
}
