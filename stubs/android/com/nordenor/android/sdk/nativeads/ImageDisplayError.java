/*
 * Stand-in for the AdClient SDK's ImageDisplayError: why an image of a native ad was not shown
 * (it could not be fetched, or there was no view to show it in).
 */
package com.nordenor.android.sdk.nativeads;

public class ImageDisplayError {

    private final ErrorType errorType;

    public ImageDisplayError(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public enum ErrorType {
        NETWORK,
        VIEW_IS_NULL
    }
}
