/*
 * Stand-in for the AdClient SDK's AdNetworkView: wraps the banner view an outside network
 * provided. pause() and resume() are hooks for adapters; destroy() takes the view out of its
 * parent.
 */
package com.nordenor.android.sdk.view;

import android.view.View;
import android.view.ViewGroup;

public class AdNetworkView {

    private View view;

    public AdNetworkView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
