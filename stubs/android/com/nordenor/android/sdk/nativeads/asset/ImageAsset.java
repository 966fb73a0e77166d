/*
 * Stand-in for the AdClient SDK's ImageAsset: an image of a native ad response (an icon or a main
 * image), known by its url.
 */
package com.nordenor.android.sdk.nativeads.asset;

public class ImageAsset {

    private final String url;

    public ImageAsset(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
