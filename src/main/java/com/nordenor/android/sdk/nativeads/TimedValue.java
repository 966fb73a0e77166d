package com.nordenor.android.sdk.nativeads;

import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * Pairs a value with the uptime at which it was wrapped, so its age can be measured.
 */
class TimedValue<T> {

    /**
     * Holds the value.
     */
    @NonNull
    final T value;

    /**
     * Holds the time (relative to {@link SystemClock#uptimeMillis()}) of the creation of this value wrapper.
     */
    long createdAtMillis;

    TimedValue(@NonNull T value) {
        this.value = value;
        // uptimeMillis does not count deep sleep, so an age measured against it can be shorter
        // than the wall-clock age.
        this.createdAtMillis = SystemClock.uptimeMillis();
    }
}
