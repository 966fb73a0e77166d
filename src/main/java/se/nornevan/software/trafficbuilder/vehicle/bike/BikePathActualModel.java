/*
 * A road element that reports the bike kind as its only lane type.
 */
package se.nornevan.software.trafficbuilder.vehicle.bike;

import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/**
 * Road element that only allows bikes.
 */
public class BikePathActualModel extends RoadElement {

    /**
     * One shared array is returned on every call, so callers must not change it.
     */
    private static final VehicleClass.VehicleKind [] KINDS = new VehicleClass.VehicleKind [] {VehicleClass.VehicleKind.BIKE};

    public BikePathActualModel (RoadElementType type) {
        super(type);
    }

    @Override
    public VehicleClass.VehicleKind [] getLaneTypes () {
        return KINDS;
    }
}
