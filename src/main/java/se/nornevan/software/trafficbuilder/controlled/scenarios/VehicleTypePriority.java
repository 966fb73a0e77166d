/*
 * Gives a weight of 1 to the one vehicle kind passed in and -1 to every other kind at any tick, on
 * top of a DensityMap built with 0 and no kinds.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;

public class VehicleTypePriority extends DensityMap {

	private final VehicleClass.VehicleKind vehicleType;
	
	public VehicleTypePriority(VehicleClass.VehicleKind priorityType) {
		super(0, new VehicleClass.VehicleKind[0]);
		this.vehicleType = priorityType;
	}
	
	@Override
	public float weightFor(int tick, VehicleClass.VehicleKind type) {
		if (type == vehicleType) {
			return 1f;
		} 
		return -1f;
		
		
	}

}
