/*
 * Stand-in for the PubNative SDK's PNLargeLayout (interstitial): load() always fails (see
 * PNLayout), so show() has nothing to show.
 */
package net.pubnative.sdk.layouts;

public class PNLargeLayout extends PNLayout {

    public void show() {
        // No ad is ever loaded, so there is nothing to show.
    }
}
