/*
 * Stand-in for the AdClient SDK's listener on a myTarget banner: the network's "no ad" becomes
 * a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.my.target.ads.MyTargetView;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class MyTargetViewListener extends AdNetworkListener implements MyTargetView.MyTargetViewListener {

    public MyTargetViewListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onNoAd(String reason, MyTargetView view) {
        onFailedToReceiveAd(adClientView, "myTarget: " + reason);
    }
}
