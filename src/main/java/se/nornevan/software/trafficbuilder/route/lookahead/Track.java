/*
 * Indexed sequence of road elements ahead, advanced by index and bound to one lane index.
 */
package se.nornevan.software.trafficbuilder.route.lookahead;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public interface Track {
	int size();

	void advance(int index);

	int getLaneIndex();

	RoadElement getLane(int index);

	boolean hasLane(int index);

	/**
	 * True when nothing lies beyond the last element of the route, so a vehicle at its end has
	 * driven the whole route rather than leaving it on the way.
	 */
	default boolean isComplete() {
		return size() > 0 && !hasLane(size());
	}

	/**
	 * True for a pedestrian's route to a stopped vehicle's doors; such pedestrians wait at a
	 * platform until boarding is allowed. Plain routes do not board.
	 */
	default boolean isBoarding() {
		return false;
	}
}
