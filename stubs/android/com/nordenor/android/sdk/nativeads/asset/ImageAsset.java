/*
 * Stand-in for the AdClient SDK's ImageAsset: an image of a native ad response. No response ever
 * arrives, so none is ever made; callers only store and hand it on.
 */
package com.nordenor.android.sdk.nativeads.asset;

public class ImageAsset {
}
