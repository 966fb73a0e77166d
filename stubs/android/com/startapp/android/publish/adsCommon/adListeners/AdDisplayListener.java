/*
 * Stand-in for the StartApp SDK's AdDisplayListener: told the outcome of StartAppAd.showAd. The
 * stand-in only ever reports adNotDisplayed.
 */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.StartAppAd;

public interface AdDisplayListener {

    void adNotDisplayed(StartAppAd ad);
}
