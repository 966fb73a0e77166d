/*
 * Stand-in for the AdClient SDK's ClientAdListener: the events an ad view (banner or
 * interstitial) reports to the app. With the stand-in SDK only onFailedToReceiveAd ever comes.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

public interface ClientAdListener {

    void onLoadingAd(AbstractAdClientView view, String message);

    void onFailedToReceiveAd(AbstractAdClientView view);

    void onReceivedAd(AbstractAdClientView view);

    void onClickedAd(AbstractAdClientView view);

    void onClosedAd(AbstractAdClientView view);
}
