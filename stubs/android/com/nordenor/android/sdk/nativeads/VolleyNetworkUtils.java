/*
 * Stand-in for the AdClient SDK's VolleyNetworkUtils: hands out the one shared ImageLoader (which,
 * having no network, fails every fetch).
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.volley.toolbox.ImageLoader;

final class VolleyNetworkUtils {

    private static ImageLoader imageLoader;

    private VolleyNetworkUtils() {
    }

    static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }
}
