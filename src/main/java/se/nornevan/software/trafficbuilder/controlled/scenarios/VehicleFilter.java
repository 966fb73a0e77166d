/*
 * Lets only one vehicle kind through. A scenario hands it to a road so that, for as long as the
 * filter is set, only that kind (for example the service vehicles of a taxi drop-off) spawns or
 * drives there; every other kind, and a vehicle without a kind, is refused.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

public class VehicleFilter {

    private final VehicleKind allowed;

    public VehicleFilter(VehicleKind allowed) {
        this.allowed = allowed;
    }

    public boolean accepts(VehicleKind kind) {
        return kind != null && kind == allowed;
    }

    public boolean accepts(Vehicle vehicle) {
        return vehicle != null && accepts(vehicle.getType());
    }
}
