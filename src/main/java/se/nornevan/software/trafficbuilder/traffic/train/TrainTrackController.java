/*
 * A node of a placed train track. It draws its links like any approach node; the track pieces on
 * either side switch its signal light on while one of them shows its path.
 */
package se.nornevan.software.trafficbuilder.traffic.train;

import se.nornevan.software.trafficbuilder.road.node.ApproachLink;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

public class TrainTrackController extends ApproachLink {

    public TrainTrackController(RoadElementType type) {
        super(type);
    }
}
