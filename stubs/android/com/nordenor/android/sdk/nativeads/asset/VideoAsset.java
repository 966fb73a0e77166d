/*
 * Stand-in for the AdClient SDK's VideoAsset: a video of a native ad response, known by its url.
 */
package com.nordenor.android.sdk.nativeads.asset;

public class VideoAsset {

    private final String url;

    public VideoAsset(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
