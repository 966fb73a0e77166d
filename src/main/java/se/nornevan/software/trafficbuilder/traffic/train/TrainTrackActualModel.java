/*
 * The rails the simulation runs on, built from a placed train track: a road element that only
 * commuter and freight trains may use.
 */
package se.nornevan.software.trafficbuilder.traffic.train;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

public class TrainTrackActualModel extends RoadElement {

    /** One shared array is returned on every call, so callers must not change it. */
    private static final VehicleKind[] KINDS = {VehicleKind.COMMUTER_TRAIN, VehicleKind.FREIGHT_TRAIN};

    public TrainTrackActualModel(RoadElementType type) {
        super(type);
    }

    @Override
    public VehicleKind[] getLaneTypes() {
        return KINDS;
    }
}
