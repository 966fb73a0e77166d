/*
 * Implements every ObjectListener callback as a no-op and every query as false. A subclass that
 * does not override shouldStop therefore admits no vehicle.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public class ListenerAdapter implements ObjectListener {
	@Override
	public void onPassed(Vehicle car) {
	}

	@Override
	public boolean blocksSpawning() {
		return false;
	}

	@Override
	public void onRemoved(Vehicle car) {
	}

	@Override
	public boolean isExclusive() {
		return false;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean shouldStop(Vehicle car) {
		return false;
	}


	@Override
	public void onWaiting(Vehicle car) {

	}
}
