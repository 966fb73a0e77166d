/*
 * Remembers the last tracked vehicle seen at a node. A new vehicle replaces the record when asked
 * to, or else only when there is none. A record lapses once its vehicle has left the road.
 */
package se.nornevan.software.trafficbuilder.model.traffic;

import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public class PasserLog {
    private Vehicle vehicle;

    /** Records the vehicle; with replace false an existing record is kept. */
    public void record(Vehicle vehicle, boolean replace) {
        if (replace || !hasRecord()) {
            this.vehicle = vehicle;
        }
    }

    public boolean hasRecord() {
        if (vehicle != null && vehicle.isFinished()) {
            vehicle = null;
        }
        return vehicle != null;
    }

    public Vehicle getVehicle() {
        return hasRecord() ? vehicle : null;
    }
}
