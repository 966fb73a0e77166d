/*
 * Stand-in for the Unity Ads SDK's IUnityAdsListener: told about the SDK's state. The stand-in
 * never initializes, so it only ever reports onUnityAdsError.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
