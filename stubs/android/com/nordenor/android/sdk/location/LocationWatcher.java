/*
 * Stand-in for the AdClient SDK's LocationWatcher: one per process, it keeps track of which ad
 * objects (by id) want location updates but never reads a location, so the location part of a
 * request is always empty.
 */
package com.nordenor.android.sdk.location;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class LocationWatcher {

    private static LocationWatcher instance;

    private final Set<Long> watchers = new HashSet<Long>();

    private LocationWatcher() {
    }

    public static synchronized LocationWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new LocationWatcher();
        }
        return instance;
    }

    public synchronized void start(Context context, long id) {
        watchers.add(id);
    }

    public synchronized void stop(long id) {
        watchers.remove(id);
    }

    public String getLocationParams() {
        return "";
    }
}
