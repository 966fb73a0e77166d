/*
 * Road node type for the rails the simulation runs on; it only passes its element type to
 * RoadNode and adds no behaviour.
 */
package se.nornevan.software.trafficbuilder.traffic.train;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

public class TrainTrackActualController extends RoadNode {

    public TrainTrackActualController(RoadElementType type) {
        super(type);
    }
}
