/*
 * Wraps a road lane as a weighted graph edge between two vertex indices, which it exposes through
 * the Edge getters.
 */
package se.nornevan.software.trafficbuilder.routing.table;

import se.common.util.data.Edge;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class RouteNode extends Edge {

    private final RoadElement lane;
    private final int startIndex;
    private final int endIndex;
    private final int weight;

    public RouteNode(RoadElement lane, int startIndex, int endIndex) {
        this.lane = lane;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Weight is length + penalty
        this.weight = (int)lane.getLength() + (lane.isReversed() ? 400 : 0);
    }

    @Override
    public int getFrom() {
        return startIndex;
    }

    @Override
    public int getTo() {
        return endIndex;
    }

    @Override
    public int getCost() {
        return weight;
    }

    public RoadElement getLane() {
        return lane;
    }
}
