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

}
