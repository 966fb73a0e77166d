/*
 * Stand-in for the AdClient SDK's ImpressionTracker: keeps the views it is asked to watch with
 * their callbacks. Impressions are only counted for a shown ad and none ever loads, so it never
 * reports one.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;

import java.util.WeakHashMap;

public class ImpressionTracker {

    private final WeakHashMap<View, ImpressionCallback> watched = new WeakHashMap<View, ImpressionCallback>();

    public ImpressionTracker(Context context) {
    }

    public synchronized void addView(View view, ImpressionCallback callback) {
        watched.put(view, callback);
    }

    public synchronized void removeView(View view) {
        watched.remove(view);
    }

    public synchronized void destroy() {
        watched.clear();
    }
}
