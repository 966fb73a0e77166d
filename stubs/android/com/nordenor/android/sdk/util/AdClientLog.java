/*
 * Stand-in for the AdClient SDK's AdClientLog: debug and error lines go to android.util.Log under
 * the given tag, with the stack trace when a throwable is given.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

public final class AdClientLog {

    private AdClientLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
