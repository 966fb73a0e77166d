/*
 * Callbacks for vehicles entering, exiting and stopping, plus queries on whether the listener is
 * active, paused or finished, or allows a vehicle in.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public interface ObjectListener {
	void onVehicleEnter(final Vehicle car);

	boolean isActive();

	void onVehicleExit(final Vehicle car);

	boolean isPaused();

	boolean isFinished();

	boolean allowsEntry(final Vehicle car);

	void onVehicleStop(final Vehicle car);
}
