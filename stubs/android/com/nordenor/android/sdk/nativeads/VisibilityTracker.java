/*
 * Stand-in for the AdClient SDK's VisibilityTracker: keeps the views it is asked to watch with
 * their refresh callbacks. Visible time is only counted for a shown ad and none ever loads, so it
 * never asks for a refresh.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;

import java.util.WeakHashMap;

public class VisibilityTracker {

    private final WeakHashMap<View, RefreshCallback> watched = new WeakHashMap<View, RefreshCallback>();

    public VisibilityTracker(Context context) {
    }

    public synchronized void addView(View view, RefreshCallback callback) {
        watched.put(view, callback);
    }

    public synchronized void removeView(View view) {
        watched.remove(view);
    }

    public synchronized void clear() {
        watched.clear();
    }

    public synchronized void destroy() {
        watched.clear();
    }
}
