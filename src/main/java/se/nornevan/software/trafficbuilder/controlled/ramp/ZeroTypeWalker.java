/*
 * A neighbour walk that stops at the first node whose next count is not zero. INSTANCE is shared,
 * so its walk state is reset only by start.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class ZeroTypeWalker extends NeighbourWalker {

	public static final ZeroTypeWalker INSTANCE = new ZeroTypeWalker();

	@Override
	public RoadNode getNext2() {
		RoadNode next = super.getNext2();

		if(next != null) {
			if(next.getNextCount() == 0) {
				return next;
			}
		}

		return null;
	}

}
