/*
 * Road node type for actual traffic lanes that only passes its element type to RoadNode and adds
 * no behaviour.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

public class TrafficLaneActualController extends RoadNode {


    public TrafficLaneActualController(RoadElementType type) {
        super(type);
    }
}
