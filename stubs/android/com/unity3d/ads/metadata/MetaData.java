/*
 * Stand-in for the Unity Ads SDK's MetaData: values are collected with set() and kept by
 * commit(), where the SDK would pick them up on its next request (there is none).
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private static final Map<String, Object> COMMITTED = new HashMap<String, Object>();

    private final Map<String, Object> pending = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        pending.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (COMMITTED) {
            COMMITTED.putAll(pending);
        }
        pending.clear();
    }
}
