/*
 * Stand-in for the AdClient SDK's AbstractAdClientView: the layout an ad is placed in, holding its
 * configuration (ParamParser) and the app's ClientAdListeners. Network listeners report a failed
 * load through reportFailedToReceiveAd, which tells every listener until the view is destroyed.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.managers.ParamParser;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractAdClientView extends RelativeLayout {

    private final List<ClientAdListener> listeners = new CopyOnWriteArrayList<ClientAdListener>();
    private final String api;
    private ParamParser paramParser;
    private boolean destroyed;

    protected AbstractAdClientView(Context context, String api) {
        super(context);
        this.api = api;
    }

    /** The SDK's test mode is off: real placements are asked for (and none ever fill). */
    public static boolean isTestMode() {
        return false;
    }

    public abstract AdType getAdType();

    public void setConfiguration(HashMap<ParamsType, Object> configuration) {
        paramParser = new ParamParser(this, getContext(), api, 0).withParams(configuration);
    }

    public ParamParser getParamParser() {
        if (paramParser == null) {
            paramParser = new ParamParser(this, getContext(), api, 0);
        }
        return paramParser;
    }

    public void addClientAdListener(ClientAdListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void reportFailedToReceiveAd(String reason) {
        if (destroyed) {
            return;
        }
        AdClientLog.d("AdClientSDK", "Failed to receive " + getAdType() + " ad: " + reason);
        for (ClientAdListener listener : listeners) {
            listener.onFailedToReceiveAd(this);
        }
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }
}
