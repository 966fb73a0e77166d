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
	private float cost;
	private boolean oneWay;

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

	/** The extra cost a route pays for taking this link. */
	public void setCost(float cost) {
		this.cost = cost;
	}

	/** A one-way link is only taken in its own direction. */
	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
	}

	/** The link's kind: 1 turns left, 2 goes straight, 3 turns right, 0 until set. */
	public int getIndex() {
		return index;
	}
}
