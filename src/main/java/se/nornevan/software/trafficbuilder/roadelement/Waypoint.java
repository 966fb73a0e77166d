/*
 * Times a waypoint's lifetime and blinks its vehicle near the end. setSignal attaches a vehicle
 * and calls acquire, which zeroes both timers. advance is then called every loop and releases the
 * waypoint once elapsed reaches DURATION.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.pool.Poolable;
import se.nornevan.software.trafficbuilder.pool.PoolSupport;

public class Waypoint implements Poolable {

	private static final float DURATION = Game.WAYPOINT_DURATION;
	/**
	 * Blinking covers the last 1.5 seconds of the lifetime.
	 */
	private static final float WARNING_TIME = DURATION - 1.5f;

	private float elapsed;
	/**
	 * The vehicle attached to this waypoint.
	 */
	private Vehicle signal;
	private float blinkTimer;
	private final PoolSupport support = new PoolSupport();

	/**
	 * Advances the waypoint timer; the vehicle blinks near the end and the waypoint is released when it expires.
	 *
	 * @param delta the loop time
	 */
	public void advance(float delta) {
		elapsed += delta;
		if (elapsed >= DURATION) {
			support.release();
		} else if (elapsed >= WARNING_TIME) {
			blinkTimer += delta;
			// The timer resets to 0 rather than subtracting 0.1, so any overshoot is dropped. With
			// a delta of 0.05, visibility toggles on every second call.
			if (blinkTimer >= 0.1f) {
				blinkTimer = 0;
				signal.setVisible(!signal.isVisible());
			}
		}
	}

	/**
	 * Sets the vehicle for this waypoint.
	 *
	 * @param signal a vehicle
	 */
	public void setSignal(final Vehicle signal) {
		this.signal = signal;
		acquire();
	}

	/**
	 * Returns the vehicle for this waypoint.
	 *
	 * @return a vehicle
	 */
	public Vehicle getSignal() {
		return signal;
	}

	@Override
	public boolean isAvailable() {
		return support.isAvailable();
	}

	@Override
	public void acquire() {
		elapsed = 0;
		blinkTimer = 0;
		support.acquire();
	}

	@Override
	public void release() {
		support.release();
	}

	public float getProgress() {
		// Gives 0 right after acquire, 0.5 halfway through DURATION and 1 at expiry.
		return elapsed / DURATION;
	}
}
