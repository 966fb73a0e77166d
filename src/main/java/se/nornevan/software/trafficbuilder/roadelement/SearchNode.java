/*
 * Keeps the cheapest offer a search has made for one node. offer accepts only a strictly lower
 * cost and records that offer's time, state and vehicle. reset copies the old state and step count
 * into previousState and lastState, then returns all costs to Float.MAX_VALUE, so the next finite
 * offer wins.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public class SearchNode {

	protected float cost;
	protected float pathCost;
	protected float bestCost;
	protected float bestTime;

	protected int previousState;
	protected int lastState;

	protected int state = 0;
	protected int stepCount = 0;
	protected Object vehicle = null;

	public boolean isReserved() {
		return state == 2;
	}

	public boolean isBlocked() {
		return state == 2 ||
				state == 3;
	}

	public boolean isFinished() {
		return state == 6;
	}

	protected boolean offer(final int state, final float cost, final float time, final Object vehicle) {
		// State 4 also tracks the best cost seen so far
		if (state == 4) {
			if (cost < bestCost) {
				bestCost = cost;
				bestTime = time;
			}
		}

		// The comparison is strict, so an offer equal to the current cost is rejected and the
		// first of several equal offers stays. The state-4 best above is updated even when this
		// offer is rejected.
		if ((cost < this.cost)) {
			this.cost = cost;
			this.pathCost = time;
			this.state = state;
			this.vehicle = vehicle;
			return true;
		}
		return false;
	}

	protected int getState() {
		return state;
	}

	protected void reset() {
		this.lastState = stepCount;
		this.previousState = state;
		this.stepCount = 0;
		this.state = 0;
		this.cost = Float.MAX_VALUE;
		this.pathCost = Float.MAX_VALUE;
		this.bestCost = Float.MAX_VALUE;
		this.bestTime = Float.MAX_VALUE;
	}

	protected void clampCost() {
		if (cost < 0) {
			cost = 0;
		}
	}
}
