/*
 * Stand-in for the AdClient SDK's AdType: the ad formats with their size in dp (an interstitial
 * fills the screen and has no fixed size).
 */
package com.nordenor.android.sdk.type;

public enum AdType {
    INTERSTITIAL(0, 0),
    BANNER_320X50(320, 50),
    BANNER_120X600(120, 600),
    BANNER_300X250(300, 250);

    private final int width;
    private final int height;

    AdType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
