/*
 * Stand-in for the StartApp SDK's AdEventListener: told the outcome of StartAppAd.loadAd. The
 * stand-in only ever reports onFailedToReceiveAd.
 */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.StartAppAd;

public interface AdEventListener {

    void onFailedToReceiveAd(StartAppAd ad);
}
