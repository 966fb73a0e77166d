package com.nordenor.android.sdk.nativeads;

/**
 * Common contract for objects that free what they hold through destroy.
 */
public interface Destroyable {
    /**
     * Releases what this object holds.
     */
    void destroy();
}
