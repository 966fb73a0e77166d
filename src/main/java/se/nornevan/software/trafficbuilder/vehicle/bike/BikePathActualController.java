/*
 * A road node for the actual bike path that only passes its type to RoadNode.
 */
package se.nornevan.software.trafficbuilder.vehicle.bike;

import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * Node of the actual bike path.
 */
public class BikePathActualController extends RoadNode {

    public BikePathActualController (RoadElementType type) {
        super(type);
    }

}
