/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface MergeableNode {
}
