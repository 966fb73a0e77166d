/*
 * Holds a route node and an integer length, set and read through plain accessors; NextLink builds
 * on it.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class PrevLink {

	private int length;
	private RoadNode route;

	public void setNode(RoadNode route) {
		this.route = route;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public RoadNode getNode() {
		return route;
	}

	public int getLength() {
		return length;
	}

	/** The saved id of the linked node, kept between loading and resolving the links. */
	private int nodeId = -1;

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getNodeId() {
		return nodeId;
	}
}
