/*
 * Builds the chain of road elements ahead of a starting element for one lane index and vehicle
 * kind, one element at a time and only when asked. getLane extends the chain from the last
 * element's end node, choosing among the outgoing links by their DensityMap distance. advance
 * moves the cursor forward and cuts the chain where an element no longer has a positive distance.
 * The distance field holds the value of the last element chosen or kept, and each new step prefers
 * links whose distance is below it.
 */
package se.nornevan.software.trafficbuilder.route.lookahead;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * Follows the lanes ahead that a vehicle kind may take.
 */
public class LaneCursor implements Track {
    /**
     * Scratch lists shared by every instance and cleared at each step of getLane, so their
     * contents only mean something within one step.
     */
    private static final List<Integer> laneIndices = new ArrayList();
    private static final List<Integer> otherLaneIndices = new ArrayList();
    private final List<RoadElement> lanes = new ArrayList();
    private final VehicleKind vehicleType;
    private final int laneIndex;
    /**
     * Distance of the last element examined; getLane treats only links below it as preferred
     * candidates.
     */
    private float distance;
    private final RoadNode startLane;
    private int cursor;
    private final RoadNode firstLane;

    public LaneCursor(RoadElement lane, VehicleKind vehicleType, RoadNode startLane, int laneIndex) {
        this.vehicleType = vehicleType;
        this.startLane = startLane;
        this.laneIndex = laneIndex;
        this.firstLane = lane.getFirstNode();
        this.cursor = 0;
        this.distance = lane.getRules().weightFor(this.laneIndex, this.vehicleType);
        this.lanes.add(lane);
    }

    @Override
    public void advance(int index) {
        // Only forward moves act. If the element at the index is already loaded and its rules are
        // missing or give no positive distance, the chain is cut to its first index elements. For
        // example, with 4 loaded and index 2, only elements 0 and 1 stay, and distance is taken
        // again from element 1.
        if (index > this.cursor) {
            RoadElement lane;
            if (this.lanes.size() > index && (lane = this.getLane(index)) != null) {
                DensityMap rules = lane.getRules();
                if (rules == null || rules.weightFor(this.laneIndex, this.vehicleType) <= 0.0f) {
                    while (this.lanes.size() > index) {
                        this.lanes.remove(this.lanes.size() - 1);
                    }
                }
            }
            this.cursor = index;
            lane = this.lanes.get(this.lanes.size() - 1);
            if (lane != null && lane.getRules() != null) {
                this.distance = lane.getRules().weightFor(this.laneIndex, this.vehicleType);
            }
        }
    }

    @Override
    public RoadElement getLane(int index) {
        if (this.lanes.size() > index) {
            return this.lanes.get(index);
        }
        // Number of elements still to add; with 1 loaded and index 3 that is 3 steps, each
        // starting at the last element's end node.
        int needed = index - this.lanes.size() + 1;
        RoadElement element = this.lanes.get(this.lanes.size() - 1);
        for (int i = 0; i < needed && element != null; ++i) {
            laneIndices.clear();
            otherLaneIndices.clear();
            RoadNode node = element.getLastNode();
            // A dead end or a return to startLane ends the chain, and getLane returns null.
            if (node.getNextCount() == 0 || node == this.startLane) {
                element = null;
                break;
            }
            float closest = -1.0f;
            int index2 = -1;
            int reference = -1;
            for (int j = 0; j < node.getNextCount(); ++j) {
                RoadElement road = node.getNextLink(j).getNode().getSegment();
                DensityMap rules = road.getRules();
                if (rules == null) continue;
                float distance = rules.weightFor(this.laneIndex, this.vehicleType);
                if (distance > 0.0f && distance < this.distance) {
                    if (rules.isRestricted(this.laneIndex, this.vehicleType)) {
                        otherLaneIndices.add(j);
                    } else {
                        laneIndices.add(j);
                    }
                }
                // The closest positive distance is tracked alongside. Only while no link has a
                // positive distance for this kind, the first link open to service vehicles is kept
                // as a fallback.
                if (distance > 0.0f && (index2 < 0 || distance < closest)) {
                    index2 = j;
                    closest = distance;
                }
                if (reference >= 0 || index2 >= 0 || !(rules.weightFor(this.laneIndex, VehicleKind.SERVICE_VEHICLES) > 0.0f)) continue;
                reference = j;
            }
            // Choice order: pedestrians take the closest positive link when there is one. Others
            // pick from the unrestricted preferred links, then the restricted ones, then the
            // closest, then the service-vehicle fallback. For example, with distance 10 and links
            // at 8, 12 and a restricted 5, the pick comes from link 0, and distance becomes 8.
            if (this.vehicleType == VehicleKind.PEDESTRAIN && index2 != -1) {
                element = node.getNextLink(index2).getNode().getSegment();
            } else if (!laneIndices.isEmpty()) {
                element = node.getNextLink(Units.pick(laneIndices)).getNode().getSegment();
            } else if (!otherLaneIndices.isEmpty()) {
                element = node.getNextLink(Units.pick(otherLaneIndices)).getNode().getSegment();
            } else if (index2 != -1) {
                element = node.getNextLink(index2).getNode().getSegment();
            } else if (reference != -1) {
                element = node.getNextLink(reference).getNode().getSegment();
            } else {
                element = null;
            }
            if (element != null) {
                this.distance = element.getRules().weightFor(this.laneIndex, this.vehicleType);
            }
            if (element == null) continue;
            this.lanes.add(element);
        }
        return element;
    }

    @Override
    public boolean hasLane(int index) {
        // Checking this way extends the chain as a side effect.
        return this.getLane(index) != null;
    }

    @Override
    public int size() {
        return this.lanes.size();
    }

    @Override
    public int getLaneIndex() {
        return this.laneIndex;
    }
}
