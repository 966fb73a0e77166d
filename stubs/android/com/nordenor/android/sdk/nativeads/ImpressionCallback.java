/*
 * Stand-in for the AdClient SDK's ImpressionCallback: what an ImpressionTracker asks of the ad
 * whose view it watches, and how it reports an impression.
 */
package com.nordenor.android.sdk.nativeads;

import android.view.View;

public interface ImpressionCallback {

    void onImpression(View view);

    int getVisiblePercent();

    int getMinimalVisibleMillis();

    boolean waitForMinimalShowTime();

    boolean isImpressionDone();

    boolean isPaused();

    boolean isDestroyed();
}
