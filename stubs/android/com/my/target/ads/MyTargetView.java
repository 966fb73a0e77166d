/*
 * Stand-in for the myTarget SDK's banner view MyTargetView: an empty view. load() fetches nothing
 * and tells the listener on the main thread that there is no ad (onNoAd); nothing is told after
 * destroy().
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.my.target.common.CustomParams;

public class MyTargetView extends RelativeLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private MyTargetViewListener listener;
    private int slotId;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId, boolean trackingEnvironmentEnabled) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAd("No ad for slot " + slotId, MyTargetView.this);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Told the outcome of load(). */
    public interface MyTargetViewListener {

        void onNoAd(String reason, MyTargetView view);
    }
}
