/*
 * Extends PrevLink with a lane array, a path array, an index and a vehicle reservation. The
 * reservation's slot is created on the first reserve and reused afterwards.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public class NextLink extends PrevLink {

	private float[] lane;
	private OccupancySlot reservations;
	private float[] path;
	private int index = 0;

	public float[] getTriangles() {
		return path;
	}

	public void setTriangles(final float[] path) {
		this.path = path;
	}

	public float[] getEntryTriangles() {
		return lane;
	}

	public void setEntryTriangles(final float[] lane) {
		this.lane = lane;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Vehicle getVehicleSignal() {
		// Gives null once the reserved vehicle's update count changes, the vehicle reaches the end
		// of its route, or it finishes.
		return reservations != null && reservations.isValid() ? reservations.getVehicle() : null;
	}

	public void reserve(final Vehicle vehicle) {
		if (reservations == null) {
			reservations = new OccupancySlot();
		}
		reservations.set(vehicle, true);
	}
}
