/*
 * Implements every ObjectListener callback as a no-op and every query as false. A subclass that
 * does not override allowsEntry therefore admits no vehicle.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public class ListenerAdapter implements ObjectListener {
	@Override
	public void onVehicleEnter(Vehicle car) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void onVehicleExit(Vehicle car) {
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public boolean allowsEntry(Vehicle car) {
		return false;
	}


	@Override
	public void onVehicleStop(Vehicle car) {

	}
}
