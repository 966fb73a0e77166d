/*
 * Stand-in for the Volley library's ImageLoader (bundled in the AdClient SDK): it has no network,
 * so get() tells the listener on the main thread that the image could not be fetched.
 */
package com.nordenor.android.sdk.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.volley.VolleyError;

public class ImageLoader {

    public ImageContainer get(final String url, final ImageListener listener, int maxWidth, int maxHeight) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(new VolleyError("No network: cannot fetch " + url));
            }
        });
        return new ImageContainer();
    }

    public interface ImageListener {

        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    /** A request's handle; its bitmap stays null because nothing is ever fetched. */
    public static class ImageContainer {

        public Bitmap getBitmap() {
            return null;
        }
    }
}
