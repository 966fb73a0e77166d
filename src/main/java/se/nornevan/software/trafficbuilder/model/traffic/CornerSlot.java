/*
 * A place where the end of a road being placed can meet another road: the other road and which of
 * its ends it is. Filled in while a new road is checked against the existing ones.
 */
package se.nornevan.software.trafficbuilder.model.traffic;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class CornerSlot {
    private final RoadElement road;
    private final boolean atEnd;

    public CornerSlot(RoadElement road, boolean atEnd) {
        this.road = road;
        this.atEnd = atEnd;
    }

    public RoadElement getRoad() {
        return road;
    }

    /** True for the road's last node, false for its first. */
    public boolean isAtEnd() {
        return atEnd;
    }
}
