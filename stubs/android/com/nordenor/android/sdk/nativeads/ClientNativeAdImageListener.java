/*
 * Stand-in for the AdClient SDK's ClientNativeAdImageListener: told whether an image of a native
 * ad could be shown in an ImageView.
 */
package com.nordenor.android.sdk.nativeads;

import android.widget.ImageView;

public interface ClientNativeAdImageListener {

    void onShowImageSuccess(ImageView imageView, String url);

    void onShowImageFailed(ImageView imageView, String url, ImageDisplayError error);
}
