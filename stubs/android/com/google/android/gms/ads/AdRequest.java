/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request built with
 * new AdRequest.Builder().build(). It carries no targeting and is never sent anywhere.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** No ad was available for the request (the only answer the stand-in AdView gives). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
