/*
 * Holds one vehicle's entry at a connector: the connector, a position, the entry speed and the
 * entry time. Its pool state is delegated to a PoolSupport.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import se.nornevan.software.trafficbuilder.pool.Poolable;
import se.nornevan.software.trafficbuilder.pool.PoolSupport;

public class PathNode implements Poolable {
	/**
	 * These fields are package-private, so Connector reads speed and time directly. acquire does
	 * not clear them, so set refills them on each reuse.
	 */
	Connector intersection;
	float position;
	float speed;
	float time;

	private final PoolSupport support = new PoolSupport();

	public void set(Connector intersection, float position, float speed, float time) {
		this.position = position;
		this.intersection = intersection;
		this.speed = speed;
		this.time = time;
	}

	@Override
	public boolean isAvailable() {
		return support.isAvailable();
	}

	@Override
	public void acquire() {
		support.acquire();
	}

	@Override
	public void release() {
		support.release();
	}
}
