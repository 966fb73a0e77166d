/*
 * Moves its parent road node along a stored direction. captureNormal copies the marker's current x
 * and y as that direction, and applyOffset translates the parent by that direction scaled by the
 * offset. captureNormal must run first; otherwise the direction is zero and nothing moves.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * A marker attached to a {@code RoadNode} that moves the node along a captured direction.
 */
public class ConnectorHandle extends Marker {

	/**
	 * The captured X component of the offset direction.
	 */
	private float mNormalX;
	/**
	 * The captured Y component of the offset direction.
	 */
	private float mNormalY;
	/**
	 * The {@code RoadNode} this handle belongs to.
	 */
	private final RoadNode mParent;
	private final boolean mLeft;

	public ConnectorHandle(final RoadNode parent, final boolean left) {
		this.mParent = parent;
		this.mLeft = left;
	}

	/**
	 * Captures the current position of the handle as the offset direction.
	 */
	public void captureNormal() {
		this.mNormalX = x;
		this.mNormalY = y;
	}

	public void applyOffset(final float offset) {
		// With a captured direction of (0.5, -1) and an offset of 4, the parent moves by (2, -4).
		lookup(mParent).translate(mNormalX * offset, mNormalY * offset);
	}

	public boolean isLeft() {
		return mLeft;
	}

	public RoadNode getNode() {
		return mParent;
	}

	/**
	 * The node a handle on the given node moves: the edited original, so a handle attached to a
	 * simulation copy still moves the node the player placed.
	 */
	private RoadNode lookup(final RoadNode node) {
		return node.getOriginalNode();
	}

	@Override
	public void updateBounds() {}

	@Override
	public boolean canCollideWith(int vehicleType) { return getNode().canCollideWith(vehicleType); }
}
