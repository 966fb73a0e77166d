/*
 * A road node type for pedestrian paths. It adds only a fixed serialVersionUID and no behaviour of
 * its own.
 */
package se.nornevan.software.trafficbuilder.game.traffic.pedestrian;

import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class PedestrianPathActualController extends RoadNode {

	private static final long serialVersionUID = -2547993662728453026L;

	public PedestrianPathActualController(RoadElementType type) {
        super(type);
    }

}
