/*
 * Stand-in for the PubNative SDK's PNLayout, the base of the small and large layouts: load()
 * fetches nothing and tells the load listener on the main thread that loading failed.
 */
package net.pubnative.sdk.layouts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class PNLayout {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadListener loadListener;

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void load(Context context, String appToken, final String placementName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onPNLayoutLoadFail(PNLayout.this, new Exception("No fill for placement " + placementName));
                }
            }
        });
    }

    /** Told the outcome of load(). */
    public interface LoadListener {

        void onPNLayoutLoadFail(PNLayout layout, Exception exception);
    }
}
