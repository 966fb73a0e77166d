package se.nornevan.software.trafficbuilder.pedestrian.paths;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * Source of path nodes that can be refreshed for either direction.
 */
public interface VehicleNode {

    /**
     * @return the updated paths in a RoadNode array
     */
    RoadNode[] updatePaths(boolean forward);
}
