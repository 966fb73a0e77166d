/*
 * A neighbour walk that returns only nodes whose previous count is zero, and stops at the first
 * node with any previous node. INSTANCE is shared, so its walk state is reset only by start.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class ZeroWidthWalker extends NeighbourWalker {

	public static final ZeroWidthWalker INSTANCE = new ZeroWidthWalker();

	@Override
	public RoadNode getNext2() {
		RoadNode next = super.getNext2();

		if(next != null) {
			if(next.getPrevCount() == 0) {
				return next;
			}
		}

		return null;
	}

}
