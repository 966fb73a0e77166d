/*
 * Stand-in for the Tapjoy SDK's TJPlacementListener: told the outcome of
 * TJPlacement.requestContent. The stand-in only ever reports onRequestFailure.
 */
package com.tapjoy;

public interface TJPlacementListener {

    void onRequestFailure(TJPlacement placement, String message);
}
