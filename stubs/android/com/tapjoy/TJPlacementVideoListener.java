/*
 * Stand-in for the Tapjoy SDK's TJPlacementVideoListener: the video events of a placement. The
 * stand-in never plays a video, so it has no events to report.
 */
package com.tapjoy;

public interface TJPlacementVideoListener {
}
