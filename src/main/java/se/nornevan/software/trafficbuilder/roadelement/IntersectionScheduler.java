/*
 * Tracks, for one vehicle, the connectors it is scheduled to cross and keeps their queue counters
 * and on-point records balanced. schedule appends a connector and lane to two parallel FIFO
 * deques. For a connector with no next link, it also raises counters there and on its linked
 * previous connector and defers that previous one. popIntersection removes entries in the same
 * order and releases connectors that have no previous link. flush pops everything, then releases
 * whatever is still deferred.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class IntersectionScheduler {
	/**
	 * The two deques change together, and so do the two lists, so one position always refers to
	 * one connector and its lane.
	 */
	private final Deque<Connector> pendingIntersections = new ArrayDeque<>();
	private final Deque<RoadElement> pendingRoutes = new ArrayDeque<>();
	private final List<Connector> deferredIntersections = new ArrayList<>();
	private final List<RoadElement> deferredRoutes = new ArrayList<>();

	public void clear() {
		pendingIntersections.clear();
		pendingRoutes.clear();
		deferredIntersections.clear();
		deferredRoutes.clear();
	}

	public void schedule(final boolean debugMode, final Connector connection,
						 final RoadElement route, final Vehicle vehicle) {
		pendingIntersections.offer(connection);
		pendingRoutes.offer(route);
		// Counters are touched only when this is true, but vehicle records on the point are kept
		// either way.
		final boolean intersectionEnabled = debugMode || !route.isBlocked();
		if (connection.isOwnNext(route)) {
			final Connector previous = connection.getPreviousFor(route);
			RoadElement previousRoute;
			// The previous connector's lane is picked on the same side, first or second, matching
			// how link pairs lanes.
			if (connection.getFirstLane() == route) {
				previousRoute = previous.getFirstLane();
			} else {
				previousRoute = previous.getSecondLane();
			}
			if (intersectionEnabled) {
				connection.incrementQueue(route);
				if (previous != connection) {
					previous.incrementQueue(previousRoute);
				}
			}
			connection.addVehicle(route, vehicle);
			if (previous != connection) {
				deferredIntersections.add(previous);
				deferredRoutes.add(previousRoute);
			}
		} else {
			// indexOf uses equals and removes only the first deferred entry for this connector,
			// from both lists at once, so flush will not release that entry.
			final int index = deferredIntersections.indexOf(connection);
			if (index >= 0) {
				deferredIntersections.remove(index);
				deferredRoutes.remove(index);
			}
		}
	}

	public Connector peekIntersection() {
		return pendingIntersections.peek();
	}

	public RoadElement peekLane() {
		return pendingRoutes.peek();
	}

	public boolean hasPending() {
		return !pendingIntersections.isEmpty();
	}

	/**
	 * ArrayDeque.pop throws when nothing is pending, so callers check hasPending first.
	 */
	public Connector popIntersection(final boolean debugMode, final Vehicle vehicle) {
		final Connector connection = pendingIntersections.pop();
		final RoadElement route = pendingRoutes.pop();
		if (connection.isOwnPrevious(route)) {
			releaseLane(debugMode, vehicle, connection, route);
		}
		return connection;
	}

	private void releaseLane(final boolean debugMode, final Vehicle vehicle,
							 final Connector connection, final RoadElement route) {
		// nextConnection is the connector linked after this one, or this connector itself when
		// unlinked; in that case it is decremented only once.
		final Connector nextConnection = connection.getNextFor(route);
		final boolean intersectionEnabled = debugMode || !route.isBlocked();
		RoadElement nextRoute;
		if (connection.getFirstLane() == route) {
			nextRoute = nextConnection.getFirstLane();
		} else {
			nextRoute = nextConnection.getSecondLane();
		}
		if (intersectionEnabled) {
			connection.decrementQueue(route);
			if (nextConnection != connection) {
				nextConnection.decrementQueue(nextRoute);
			}
		}
		nextConnection.removeVehicle(nextRoute, vehicle);
	}

	/**
	 * Leaves both deques and both deferred lists empty. clear does the same without decrementing
	 * any counter.
	 */
	public void flush(final boolean debugMode, final Vehicle vehicle) {
		while (hasPending()) {
			popIntersection(debugMode, vehicle);
		}
		for (int i = 0; i < deferredIntersections.size(); i++) {
			final Connector connection = deferredIntersections.get(i);
			final RoadElement route = deferredRoutes.get(i);
			releaseLane(debugMode, vehicle, connection, route);
		}
		deferredIntersections.clear();
		deferredRoutes.clear();
	}
}
