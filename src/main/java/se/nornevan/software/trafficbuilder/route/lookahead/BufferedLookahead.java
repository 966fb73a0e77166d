/*
 * Serves a fixed list of road elements first and then, past its end, the elements of an optional
 * LaneCursor, shifting indices down by the list's size. For example, with three buffered lanes,
 * getLane(5) asks the cursor for index 2. Without a cursor, anything past the list is absent.
 */
package se.nornevan.software.trafficbuilder.route.lookahead;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * Look ahead for a path.
 */
public class BufferedLookahead implements Track {
	private LaneCursor cursor;
	private final List<RoadElement> lanes = new ArrayList();
	private final int laneIndex;

	public BufferedLookahead(int laneIndex) {
		this.laneIndex = laneIndex;
	}

	@Override
	public void advance(int steps) {
		if (this.cursor != null) {
			int index = steps - this.lanes.size();
			if (index >= 0) {
				this.cursor.advance(index);
			}
		}
	}

	@Override
	public RoadElement getLane(int index) {
		if (index >= this.lanes.size()) {
			if (this.cursor != null) {
				int newIndex = index - this.lanes.size();
				return this.cursor.getLane(newIndex);
			}
			return null;
		}
		return this.lanes.get(index);
	}

	@Override
	public boolean hasLane(int index) {
		if (this.lanes.size() > index) {
			return true;
		}
		if (this.cursor != null) {
			int newIndex = index - this.lanes.size();
			return this.cursor.hasLane(newIndex);
		}
		return false;
	}

	@Override
	public int size() {
		if (this.cursor != null) {
			return this.count() + this.cursor.size();
		}
		return this.count();
	}

	@Override
	public int getLaneIndex() {
		// The cursor's lane index wins over the one given at construction.
		if (this.cursor != null) {
			return this.cursor.getLaneIndex();
		}
		return this.laneIndex;
	}

	public void addLane(RoadElement lane) {
		this.lanes.add(lane);
	}

	public void removeLane(int index2) {
		this.lanes.remove(index2);
	}

	public void clearLanes() {
		this.lanes.clear();
	}

	public void setCursor(LaneCursor cursor) {
		this.cursor = cursor;
	}

	public int count() {
		return this.lanes.size();
	}

	public RoadNode getFirstRoad() {
		// Needs lane 0 to exist in the buffer or the cursor; otherwise getLane returns null here.
		return this.getLane(0).getFirstNode();
	}
}
