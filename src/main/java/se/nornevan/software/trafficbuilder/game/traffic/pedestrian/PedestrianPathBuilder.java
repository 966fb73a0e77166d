/*
 * A road element whose lanes accept only the pedestrian vehicle type. The shared static array is
 * returned directly, so callers must not modify it.
 */
package se.nornevan.software.trafficbuilder.game.traffic.pedestrian;

import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class PedestrianPathBuilder extends RoadElement {

	private static final VehicleClass.VehicleKind[] allowedTypes = new VehicleClass.VehicleKind[] { VehicleClass.VehicleKind.PEDESTRAIN };
	
    public PedestrianPathBuilder(RoadElementType type) {
    	super(type);
    }

	@Override
	public VehicleClass.VehicleKind[] getLaneTypes() {
		return allowedTypes;
	}

}
