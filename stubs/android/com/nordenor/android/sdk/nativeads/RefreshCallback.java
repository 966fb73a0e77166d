/*
 * Stand-in for the AdClient SDK's RefreshCallback: what a VisibilityTracker asks of the ad whose
 * view it watches, and how it asks for a refresh.
 */
package com.nordenor.android.sdk.nativeads;

public interface RefreshCallback {

    int getVisiblePercent();

    boolean isRefreshEnabled();

    int getRefreshIntervalMillis();

    void addVisibleTime(int seconds);

    int getVisibleTime();

    void onRefresh();

    boolean isRefreshing();

    boolean isPaused();

    boolean isDestroyed();
}
