/*
 * Decides priority at one crossing point of two lanes, each tracked by an Approach. Each round,
 * callers call resetCache and then enqueue every vehicle's PathNode with its lane; each approach
 * keeps one candidate. The first isPreferred call compares the two costs and caches the winning
 * lane until the next resetCache. Connectors are also linked per lane into chains, carry queue
 * counters raised and lowered by IntersectionScheduler, and compute arc lengths lazily. Any lane
 * other than the first is handled as the second, except in link.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.lane.SignalingVehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.model.road.train.Train;

/**
 * A crossing point of two lanes.
 * <p>
 * Each lane has an approach that tracks the vehicle with priority on that lane, queue counters,
 * links to neighbouring connectors and the vehicles currently on the point.
 */
public class Connector {

	/**
	 * A single shared scratch object, loaded with the point before each computeArcLength search,
	 * so no object is allocated per call.
	 */
	private static final com.badlogic.gdx.math.Vector2 ARC_LENGTH_CACHE = new com.badlogic.gdx.math.Vector2();

	/**
	 * The approach along the first lane.
	 */
	private final Approach first = new Approach();
	/**
	 * The approach along the second lane.
	 */
	private final Approach second = new Approach();

	/**
	 * The x-position on the first lane.
	 */
	private float x1;
	/**
	 * The y-position on the first lane.
	 */
	private float y1;
	/**
	 * The x-position on the second lane.
	 */
	private float x2;
	/**
	 * The y-position on the second lane.
	 */
	private float y2;
	private boolean blocked;
	/**
	 * A vehicle reserving the whole connector.
	 */
	private OccupancySlot reservation;
	/**
	 * If {@code true}, priority is decided by entry speed instead of entry time and lane priority is ignored.
	 */
	private boolean reserved;
	private boolean crashed;
	/**
	 * Vehicles on the point coming along the second lane; created on first use.
	 */
	private Vehicle[] northSouthVehicles;
	/**
	 * Vehicles on the point coming along the first lane; created on first use.
	 */
	private Vehicle[] eastWestVehicles;
	private RoadElement cachedRoute;
	private boolean finished = false;

	public Connector(float x1, float y1, float x2, float y2) {
		setOrigin(x1, y1);
		setDestination(x2, y2);
	}

	public void setOrigin(final float x1, final float y1) {
		this.x1 = x1;
		this.y1 = y1;
	}

	public void setDestination(final float x2, final float y2) {
		this.x2 = x2;
		this.y2 = y2;
	}

	public float getEndX() {
		return x2;
	}

	public float getEndY() {
		return y2;
	}

	public float getStartX() {
		return x1;
	}

	public float getStartY() {
		return y1;
	}

	/**
	 * Any lane that is not the first lane, including an unrelated one, gets the second lane's
	 * coordinates.
	 */
	public float getX(final RoadElement lane) {
		return lane == first.approachLane ? x1 : x2;
	}

	public float getY(final RoadElement lane) {
		return lane == first.approachLane ? y1 : y2;
	}

	/**
	 * The first lane starts with approach index 15 and the second with 0, so by default first-lane
	 * vehicles get 15 extra priority cost.
	 */
	public void setLanes(final RoadElement lane1, final RoadElement lane2) {
		first.approachLane = lane1;
		first.approachIndex = 15;
		second.approachLane = lane2;
		second.approachIndex = 0;
	}

	public RoadElement getOther(final RoadElement lane1) {
		return lane1 == first.approachLane ? second.approachLane : first.approachLane;
	}

	/**
	 * Triggers the cached preferred lane and uses it. It can return null when that lane has no
	 * candidate this round.
	 */
	public Vehicle getVehicle() {
		return isPreferred(first.approachLane) ? first.vehicle : second.vehicle;
	}

	public PathNode getPath() {
		return isPreferred(first.approachLane) ? first.entry : second.entry;
	}

	public PathNode getFirstEntry() {
		return first.entry;
	}

	public PathNode getSecondEntry() {
		return second.entry;
	}

	/** The vehicle chosen on the second lane this round, or null. */
	public Vehicle getSecondOccupant() {
		return second.vehicle;
	}

	/** The vehicle chosen on the first lane this round, or null. */
	public Vehicle getBlockedOccupant() {
		return first.vehicle;
	}

	/**
	 * Builds an integer priority from the vehicle type, plus the lane's approach index unless
	 * reserved is set, plus 20 if the vehicle can enter the lane. For example, an ordinary vehicle
	 * on the first lane that can enter, with default indices, gets 10 + 15 + 20 = 45. A train on
	 * the second lane that cannot enter gets 110.
	 */
	public void enqueue(final PathNode entry, final Vehicle vehicle, final RoadElement lane) {
		int cost;
		// The type checks run in this order, so a vehicle matching several types gets the base
		// cost of the first match. The vehicle must not be null, since canEnter is called on it.
		if (vehicle instanceof PhysicsVehicle) {
			cost = 70;
		} else if (vehicle instanceof SignalingVehicle && ((SignalingVehicle) vehicle).isFlashing()) {
			cost = 60;
		} else if (vehicle instanceof Train) {
			cost = 110; // highest priority
		} else {
			cost = 10;
		}

		if (!reserved) {
			cost += lane == first.approachLane ? first.approachIndex : second.approachIndex;
		}

		enqueueLane(entry, vehicle, lane, vehicle.canEnter(lane) ? cost + 20 : cost);
	}

	/**
	 * Acts only when the two lanes are this connector's lanes, in either order. It changes the
	 * costs of later enqueue calls, but not a preferred lane that is already cached.
	 */
	public void setPriority(final RoadElement lane1, final RoadElement lane2) {
		if (lane1 == first.approachLane && lane2 == second.approachLane) {
			first.approachIndex = 15;
			second.approachIndex = 0;
		} else if (lane1 == second.approachLane && lane2 == first.approachLane) {
			first.approachIndex = 0;
			second.approachIndex = 15;
		}
	}

	private void enqueueLane(final PathNode entry, final Vehicle vehicle, final RoadElement lane, final int cost) {
		if (lane == first.approachLane) {
			enqueueApproach(first, entry, vehicle, lane, cost);
		} else {
			enqueueApproach(second, entry, vehicle, lane, cost);
		}
	}

	/**
	 * The first vehicle of a round is taken as is. A later one replaces it only with a strictly
	 * earlier entry time, or a strictly lower entry speed when reserved is set. Ties therefore
	 * keep the earlier enqueue, and cost plays no part in this choice.
	 */
	private void enqueueApproach(final Approach approach, final PathNode entry, final Vehicle vehicle, final RoadElement lane, final int cost) {
		if (approach.vehicle == null) {
			approach.vehicle = vehicle;
			approach.entry = entry;
			approach.cost = cost;
		} else {
			// Keep the vehicle with the lower entry speed or the earlier entry time
			if (isSecondaryFlag()) {
				if (entry.speed < approach.entry.speed) {
					approach.vehicle = vehicle;
					approach.entry = entry;
					approach.cost = cost;
				}
			} else if (entry.time < approach.entry.time) {
				approach.vehicle = vehicle;
				approach.entry = entry;
				approach.cost = cost;
			}
		}
	}

	/**
	 * Returns {@code true} if the {@code lane} has priority at this connector.
	 *
	 * @param lane a lane
	 *
	 * @return {@code true} if the lane has priority
	 */
	public boolean isPreferred(final RoadElement lane) {
		// The result stays cached until resetCache, so enqueue calls after the first isPreferred
		// of a round do not change it.
		if (cachedRoute == null) {
			// With equal positive costs on a secondary connector, the entry speed decides
			if (isSecondaryFlag() && second.cost == first.cost && second.cost > 0) {
				// Both branches choose the same lane: the first if its speed is not higher than
				// the second's. For example, speeds 4 and 2 with equal costs of 30 make the second
				// lane preferred.
				if (lane == first.approachLane) {
					cachedRoute = first.entry.speed <= second.entry.speed
							? first.approachLane
							: second.approachLane;
				} else {
					cachedRoute = first.entry.speed > second.entry.speed
							? second.approachLane
							: first.approachLane;
				}
			} else{
				// Ties go to the first lane, including the case where nothing was enqueued and
				// both costs are 0.
				cachedRoute = second.cost > first.cost ? second.approachLane : first.approachLane;
			}
		}

		// True if the lane is the cached preferred lane
		return lane == cachedRoute;
	}

	/**
	 * Increments the counter for the second lane.
	 */
	public void incrementSouthQueue() {
		second.count++;
	}

	/**
	 * Decrements the counter for the second lane.
	 */
	public void decrementSouthQueue() {
		second.count--;
	}

	/**
	 * Increments the counter for the first lane.
	 */
	public void incrementNorthQueue() {
		first.count++;
	}

	/**
	 * Decrements the counter for the first lane.
	 */
	public void decrementNorthQueue() {
		first.count--;
	}

	/**
	 * Increments the queue counter for a lane on the connector.
	 *
	 * @param lane a lane
	 */
	public void incrementQueue(final RoadElement lane) {
		if (lane == first.approachLane) {
			incrementNorthQueue();
		} else {
			incrementSouthQueue();
		}
	}

	/**
	 * Decrements the queue counter for a lane on the connector.
	 *
	 * @param lane a lane
	 */
	public void decrementQueue(final RoadElement lane) {
		if (lane == first.approachLane) {
			decrementNorthQueue();
		} else {
			decrementSouthQueue();
		}
	}

	/**
	 * Returns the queue counter of the other lane, or 0 if both lanes have queued vehicles.
	 *
	 * @param lane a lane
	 *
	 * @return the queue count seen from the {@code lane}
	 */
	public int getQueue(final RoadElement lane) {
		return lane == first.approachLane ? getNorthQueue() : getSouthQueue();
	}

	public int getNorthQueue() {
		// For example, first and second counts of 2 and 3 give 0, while counts of 0 and 3 give 3.
		return second.count > 0 && first.count > 0 ? 0 : second.count;
	}

	public int getSouthQueue() {
		return second.count > 0 && first.count > 0 ? 0 : first.count;
	}

	/**
	 * Clears the chosen vehicles, costs and the cached preferred lane.
	 */
	public void resetCache() {
		first.clear();
		second.clear();
		cachedRoute = null;
	}

	/**
	 * Maps each flag to the approach of its own lane. manual1 goes to the first approach when
	 * lane1 is the first lane, and to the second approach otherwise.
	 */
	public void setEnabled(final RoadElement lane1, final boolean manual1, final RoadElement lane2, final boolean manual2) {
		if (lane1 == first.approachLane) {
			setEnabled(manual2, manual1);
		} else {
			setEnabled(manual1, manual2);
		}
	}

	public void setEnabled(final boolean secondary, final boolean primary) {
		second.enabled = secondary;
		first.enabled = primary;
	}

	/**
	 * Links both ways, first-lane chains with first-lane chains and second with second. A lane
	 * belonging to neither approach is ignored.
	 */
	public void link(final RoadElement lane, final Connector next) {
		if (lane == first.approachLane) {
			linkFirst(next);
		} else if (lane == second.approachLane) {
			linkSecond(next);
		}
	}

	private void linkFirst(final Connector next) {
		first.nextIntersection = next;
		next.first.previousIntersection = this;
	}

	/**
	 * An unlinked connector returns itself, so isOwnNext is true exactly when no next link exists
	 * on that lane.
	 */
	public Connector getFirstExit() {
		return first.nextIntersection != null ? first.nextIntersection : this;
	}

	private void linkSecond(final Connector next) {
		second.nextIntersection = next;
		next.second.previousIntersection = this;
	}

	public Connector getLastExit() {
		// Returns the connector linked next along the second lane, or this one if there is none;
		// getNextFor uses it for the second lane.
		return second.nextIntersection != null ? second.nextIntersection : this;
	}

	public Connector getNextFor(final RoadElement lane) {
		return lane == first.approachLane ? getFirstExit() : getLastExit();
	}

	public Connector getFirstIntake() {
		return first.previousIntersection != null ? first.previousIntersection : this;
	}

	public Connector getLastIntake() {
		return second.previousIntersection != null ? second.previousIntersection : this;
	}

	public Connector getPreviousFor(final RoadElement lane) {
		return lane == first.approachLane ? getFirstIntake() : getLastIntake();
	}

	/**
	 * True when nothing is linked before this connector on the lane, so it heads its chain.
	 */
	public boolean isOwnPrevious(final RoadElement lane) {
		return getPreviousFor(lane) == this;
	}

	public boolean isOwnNext(final RoadElement lane) {
		return getNextFor(lane) == this;
	}

	public void setBlocked(final boolean value) {
		this.blocked = value;
	}

	public boolean isCrashedFlag() {
		return blocked;
	}

	public void setReserved(final boolean value) {
		reserved = value;
	}

	public boolean isSecondaryFlag() {
		return reserved;
	}

	public void setCrashed(final boolean val) {
		this.crashed = val;
	}

	public boolean isCrashed() {
		return crashed;
	}

	public Vehicle getReservation() {
		return reservation != null && reservation.isValid() ? reservation.getVehicle() : null;
	}

	/**
	 * The slot is created once and reused. Marking it active makes a finished vehicle invalidate
	 * the reservation.
	 */
	public void reserve(final Vehicle vehicle) {
		if (reservation == null) {
			reservation = new OccupancySlot();
		}
		reservation.set(vehicle, true);
	}

	public RoadElement getFirstLane() {
		return first.approachLane;
	}

	public RoadElement getSecondLane() {
		return second.approachLane;
	}

	/**
	 * Vehicles are recorded only while either lane is blocked. First-lane vehicles go to
	 * eastWestVehicles and all others to northSouthVehicles, each a six-slot array allocated on
	 * first use.
	 */
	public void addVehicle(final RoadElement lane, final Vehicle vehicle) {
		// Only tracked when one of the lanes is blocked
		if (!first.approachLane.isBlocked() && !second.approachLane.isBlocked()) {
			return;
		}
		if (lane == first.approachLane) {
			if (eastWestVehicles == null) {
				eastWestVehicles = new Vehicle[6];
			}
			insertVehicle(eastWestVehicles, vehicle);
		} else {
			if (northSouthVehicles == null) {
				northSouthVehicles = new Vehicle[6];
			}
			insertVehicle(northSouthVehicles, vehicle);
		}

	}

	/**
	 * Fills the first empty slot. When all six slots are taken, the vehicle is not stored and only
	 * a warning is printed. A finished vehicle is still stored after its warning.
	 */
	private void insertVehicle(final Vehicle[] vehicles, final Vehicle vehicle) {
		if (vehicle.isFinished()) {
			System.out.println("WARNING - CRASHED VEHICLE IS ON POINT");
		}

		for (int i = 0; i < vehicles.length; i++) {
			if (vehicles[i] == null) {
				vehicles[i] = vehicle;
				return;
			}
		}

		System.out.println("WARNING - LOST REFERENCE ON INTERSECTION");
	}

	/**
	 * Matches by identity and clears only the first match. Arrays never allocated are skipped, and
	 * a vehicle that is not found leaves the arrays unchanged.
	 */
	public void removeVehicle(final RoadElement lane, final Vehicle vehicle) {
		if (northSouthVehicles == null && eastWestVehicles == null) {
			return;
		}
		if (lane == first.approachLane) {
			removeFromSlots(eastWestVehicles, vehicle);

		} else {
			removeFromSlots(northSouthVehicles, vehicle);

		}
	}

	private void removeFromSlots(final Vehicle[] vehicles, final Vehicle vehicle) {
		if (vehicles != null) {
			for (int i = 0; i < vehicles.length; i++) {
				if (vehicles[i] == vehicle) {
					vehicles[i] = null;
					return;
				}
			}
		}
	}

	/**
	 * Returns the array filled for first-lane vehicles, which stays null until addVehicle first
	 * stores one.
	 */
	public Vehicle[] getNorthSouthVehicles() {
		return eastWestVehicles;
	}

	/**
	 * Returns the array filled for second-lane vehicles, or null if none was ever stored.
	 */
	public Vehicle[] getEastWestVehicles() {
		return northSouthVehicles;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(final boolean val) {
		this.finished = val;
	}

	public float getArcLength(final RoadElement lane) {
		return lane == first.approachLane ? getFirstArcLength() : getSecondArcLength();
	}

	/**
	 * A negative distance marks the value as not yet computed. Once computed it is kept, so later
	 * setOrigin or setDestination calls do not change it.
	 */
	public float getFirstArcLength() {
		if (first.distance < 0) {
			first.distance = computeArcLength(first.approachLane, x1, y1);
		}
		return first.distance;
	}

	public float getSecondArcLength() {
		if (second.distance < 0) {
			second.distance = computeArcLength(second.approachLane, x2, y2);
		}
		return second.distance;
	}

	/**
	 * Walks the segments (node i-1, node i). The first segment that Geometry.isSplitByLine reports
	 * for the point returns the distance from node i to the point plus getLengthAt(i). With three
	 * nodes it tests segments 0-1 and 1-2; if none matches it returns getLengthAt(0). The
	 * parameters shadow the fields, so the second lane passes x2 and y2 here.
	 */
	private float computeArcLength(RoadElement lane, float x1, float y1) {

		ARC_LENGTH_CACHE.set(x1, y1);

		int i = 0;
		// i++ compares before it increments, so the body sees i from 1 to getNodeCount() - 1 and
		// needs at least two nodes to run.
		while (i++ < lane.getNodeCount() - 1) {
			RoadNode r1 = lane.getNode(i);
			RoadNode r0 = lane.getNode(i - 1);
			if (Geometry.isSplitByLine(r1, r0, ARC_LENGTH_CACHE)) {
				return r1.dst(ARC_LENGTH_CACHE) + lane.getLengthAt(i);
			}
		}

		System.out.println(">>>>>>> Should never reach, right???");
		return lane.getLengthAt(0);
	}

	/**
	 * The state of one lane at the connector.
	 */
	private class Approach {

		/**
		 * The priority of the lane.
		 */
		private int approachIndex;
		/**
		 * The priority cost of the chosen vehicle.
		 */
		private int cost;
		/**
		 * The lane of this approach.
		 */
		private RoadElement approachLane;
		private boolean enabled;

		/**
		 * The chosen vehicle on this lane.
		 */
		private Vehicle vehicle;
		/**
		 * Path node of the {@link #vehicle}.
		 */
		private PathNode entry;
		/**
		 * The linked next connector on this lane, or {@code null}.
		 */
		private Connector nextIntersection;
		/**
		 * The linked previous connector on this lane, or {@code null}.
		 */
		private Connector previousIntersection;
		/**
		 * Queue counter of the lane.
		 */
		private int count;
		/**
		 * The arc length along the lane; negative until computed.
		 */
		private float distance = -1;

		/**
		 * Clears the chosen vehicle and cost.
		 */
		public void clear() {
			// count, the links and distance survive clear, so queue counters and arc lengths
			// persist across rounds.
			vehicle = null;
			entry = null;
			cost = 0;
		}
	}

	/** True for a connector an event adds for as long as it runs, outside the built network. */
	private boolean temporary;
	/** False for a connector the editor may not pick. */
	private boolean selectable = true;
	/** The kind of the link the connector stands for: 1 turns left, 2 goes straight, 3 turns right. */
	private int type;

	public void setTemporary(final boolean temporary) {
		this.temporary = temporary;
	}

	public void setSelectable(final boolean selectable) {
		this.selectable = selectable;
	}

	/** Enables or disables both approaches at once. */
	public void setEnabled(final boolean enabled) {
		setEnabled(enabled, enabled);
	}

	public void setType(final int type) {
		this.type = type;
	}
}
