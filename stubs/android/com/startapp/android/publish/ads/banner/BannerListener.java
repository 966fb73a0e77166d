/*
 * Stand-in for the StartApp SDK's BannerListener: told the outcome of a Banner's load. The
 * stand-in only ever reports onFailedToReceiveAd.
 */
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {

    void onFailedToReceiveAd(View banner);
}
