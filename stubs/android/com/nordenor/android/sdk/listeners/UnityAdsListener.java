/*
 * Stand-in for the AdClient SDK's listener on Unity Ads: an SDK error, or a placement that is not
 * ready when the SDK says it has loaded, becomes a failed load of the ad view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsListener extends AdNetworkListener implements IUnityAdsListener {

    private final String placementId;

    public UnityAdsListener(AbstractAdClientView adClientView, String placementId) {
        super(adClientView);
        this.placementId = placementId;
    }

    /** Called when the SDK is already initialized: the placement must be ready by now. */
    public void onUnityAdsLoadedAd() {
        if (!UnityAds.isReady(placementId)) {
            onFailedToReceiveAd(adClientView, "Unity Ads: placement " + placementId + " not ready");
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        onFailedToReceiveAd(adClientView, "Unity Ads " + error + ": " + message);
    }
}
