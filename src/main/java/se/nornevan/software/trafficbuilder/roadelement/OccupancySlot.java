/*
 * Remembers a vehicle together with its update count at the time of set. The slot counts as valid
 * only while that count is unchanged and the vehicle is not at the end of its route.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import java.util.ArrayList;
import java.util.List;

public class OccupancySlot {

	private static List<OccupancySlot> RESERVATIONS = new ArrayList<>();
	private Vehicle vehicle;
	private int vehicleId;
	private boolean active;

	public Vehicle getVehicle() {
		return vehicle;
	}

	public boolean isValid() {
		return vehicle != null
				&& vehicleId == vehicle.getUpdateCount()
				&& !vehicle.isAtEndOfRoute()
				&& (!active || !vehicle.isFinished());
	}

	/**
	 * An active slot also becomes invalid once the vehicle finishes. set(null) keeps the old
	 * count, but isValid is then false.
	 */
	public void set(final Vehicle vehicle, final boolean active) {
		this.vehicle = vehicle;
		if (this.vehicle != null) {
			this.vehicleId = this.vehicle.getUpdateCount();
		}
		this.active = active;
	}

	public void set(final Vehicle vehicle) {
		set(vehicle, false);
	}
}
