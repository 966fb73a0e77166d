/*
 * Stand-in for the Tapjoy SDK's TJConnectListener: told the outcome of Tapjoy.connect. The
 * stand-in never connects, so it only ever reports onConnectFailure.
 */
package com.tapjoy;

public interface TJConnectListener {

    void onConnectFailure();
}
