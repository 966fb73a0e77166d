/*
 * The vehicle the player picked on the map. A selection made with tracking on lapses by itself
 * when the vehicle leaves the road, so a tool following it notices through isSet().
 */
package se.nornevan.software.trafficbuilder.model.traffic;

import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public class Selection {
    private Vehicle vehicle;
    private boolean tracking;

    /** Selects the vehicle; with track set, the selection ends once the vehicle has finished. */
    public void select(Vehicle vehicle, boolean track) {
        this.vehicle = vehicle;
        this.tracking = track;
    }

    /** Selects the vehicle without tracking; null clears the selection. */
    public void set(Vehicle vehicle) {
        select(vehicle, false);
    }

    public boolean isSet() {
        if (vehicle != null && tracking && vehicle.isFinished()) {
            vehicle = null;
        }
        return vehicle != null;
    }

    public Vehicle get() {
        return isSet() ? vehicle : null;
    }
}
