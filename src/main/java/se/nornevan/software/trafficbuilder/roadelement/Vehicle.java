/*
 * Simulates one vehicle driving a Track of RoadElements, with gaps, acceleration and speed limits
 * taken from its SpawnLane. start() resets the per-run state and enterRoute() admits the vehicle
 * at the first node. Each frame, move() writes one PathNode per upcoming connector into pathPool.
 * planAhead() reads those back in the same order while offering nodes, vehicles and connectors to
 * the shared lookahead, and updateSpeed() turns the best offer into a speed. syncPosition() steers
 * velocity toward the current node, and updatePhysics() moves the vehicle and advances nodes,
 * connectors and segments through advanceNode(), advanceLink() and changeSegment().
 */
package se.nornevan.software.trafficbuilder.roadelement;

import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.world.SimulationObject;
import se.nornevan.software.trafficbuilder.draw.ChildGroup;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;
import se.nornevan.software.trafficbuilder.pool.CachedObjectPool;
import se.nornevan.software.trafficbuilder.pool.IndexedPool;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;

public abstract class Vehicle implements SimulationObject {
	/**
	 * Speed threshold for step(). Above it, waitTime drains at 2.5 times the frame delta; at or
	 * below it, waitTime grows by the delta.
	 */
	private static final float slowSpeed = (float) Units.toInternal(5.0);
	/**
	 * Scratch vector shared by every Vehicle instance, so its contents only mean something within
	 * the single method call that filled it.
	 */
	private static final com.badlogic.gdx.math.Vector2 tmpVector = new com.badlogic.gdx.math.Vector2();
	/**
	 * Vehicles that held a crashed-flag connector before this one reserved it. The list is cleared
	 * on every segment change and refilled by advanceLink().
	 */
	private final List<Vehicle> followers = new ArrayList<Vehicle>();
	private final VehicleClass.VehicleKind type;
	protected final int rotationOffset;
	protected final com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
	protected com.badlogic.gdx.math.Vector2 renderPosition = new com.badlogic.gdx.math.Vector2();
	/**
	 * Holds one OccupancySlot per transition of the current segment's first node, plus one per
	 * taken-over connector. ensureSlots() only ever grows the list, so changeSegment() blanks
	 * every slot before refilling the first ones.
	 */
	private final List<OccupancySlot> gaps = new ArrayList<OccupancySlot>();
	/**
	 * Per-frame PathNode store. move() resets it and writes entries in connector order, and
	 * planAhead() reads them back by a running index, so both must walk the same segments and
	 * links in the same order.
	 */
	private final IndexedPool<PathNode> pathPool = new CachedObjectPool();
	/**
	 * Route speed limit, copied in start() and replaceable through setSpeedLimit(). Together with
	 * the segment's getMaxConnections() it caps targetSpeed.
	 */
	private int maxPriority;
	private Track route;
	/**
	 * Index into route of the current segment. routeIndex is the index of the next connector not
	 * yet passed in that segment's link list, and lastSegmentIndex is how many gaps slots are in
	 * use.
	 */
	private int segmentIndex;
	private int lastSegmentIndex;
	private int targetIndex;
	private int routeIndex;
	/**
	 * Last sampled distance to the scheduler's pending connector in tick(); -1 means no sample has
	 * been taken yet.
	 */
	private float prevDistance;
	private boolean yielding;
	/**
	 * Gap thresholds from the spawn lane timing, compared against lookahead.cost in updateSpeed().
	 * stopGap also decides when planAhead() restores targetSpeed.
	 */
	private int minGap;
	private int slowGap;
	private int stopGap;
	private float deceleration;
	private float savedSpeed;
	private float accel;
	private float waitingTime;
	private int updateCount;
	private boolean finished;
	private int nodeIndex;
	private RoadNode currentNode;
	protected float speedOffset;
	private float lastDistance;
	/**
	 * Scale applied to the random lateral factors accelX and accelY in start().
	 */
	protected float speedFactor = 1;
	protected final com.badlogic.gdx.math.Vector2 velocity = new com.badlogic.gdx.math.Vector2();
	private float heading;
	/**
	 * Set by removeFromRoute(). It keeps isAtEndOfRoute() true until the next start().
	 */
	private boolean reset = false;
	private Connector currentCross;
	private TrafficItemListener listener;
	private boolean visible;
	private boolean stopRequested;
	private boolean active;
	private float waitTime;
	private boolean gapComputed;
	private int lane;
	private int laneAlt;
	private int maxLaneDiff;
	private boolean enabled;
	private boolean braking;
	private RoadElement pendingSegment;
	private float offsetX;
	private float offsetY;
	protected float speed;
	private float targetSpeed;
	private float maxSpeedReached;
	private float previousSpeed;
	private float distanceToTarget;
	private float accelX;
	private float accelY;
	/**
	 * Allocated only when the constructor's thingsOnMyDog flag is true. Every use checks for null,
	 * so without it renderPosition gets no per-frame delta of its own.
	 */
	protected final com.badlogic.gdx.math.Vector2 auxPosition;
	private boolean positionChanged;
	private float randomFactor;
	private float extraWait = 0;
	protected RenderContext renderContext;	
	/**
	 * Lookahead cost at the moment proportional braking began in updateSpeed(), or -1 when that
	 * branch is not active.
	 */
	private float lastSpeedLimit = -1;
	protected final SearchNode lookahead = new SearchNode();
	private final OccupancySlot leader = new OccupancySlot();
	protected final Group canvas;
	private IntersectionScheduler driver;
	/**
	 * When non-null, updatePhysics() pins renderPosition to this vector, and start() skips its own
	 * placement of renderPosition.
	 */
	private com.badlogic.gdx.math.Vector2 fixedPosition = null;
	protected final SpawnLane spawnLane;
	/**
	 * Node spawn-locked by enterRoute(). It is unlocked once the front is more than getWidth() -
	 * getLength() away from it, or by removeFromRoute() or resetState().
	 */
	private RoadNode pendingNode;
	/**
	 * Last non-turnable segment left behind. isBlockingSegment() checks whether it ended at an
	 * open light.
	 */
	private RoadElement previousSegment;
	
	public Vehicle(VehicleClass.VehicleKind type, RenderContext renderContext, int rotationOffset, boolean thingsOnMyDog, SpawnLane lane) {
		this.type = type;
		this.rotationOffset = rotationOffset;
		this.renderContext = renderContext;
		this.canvas = new ChildGroup();
		this.driver = new IntersectionScheduler();
		this.spawnLane = lane;
		if (thingsOnMyDog) {
			auxPosition = new com.badlogic.gdx.math.Vector2();
		} else {
			auxPosition = null;
		}
		// randomFactor lies in [0, 0.1) and is used only to break waitingTime ties in
		// shouldYield().
		randomFactor = (float)Math.random() * 0.1f;
	}

	/**
	 * Prepares a fresh run on route. It reads route.getLane(0) and that lane's nodes 0 and 1, so
	 * the first lane needs at least two nodes. updateCount is bumped so getUpdateCount() differs
	 * from any earlier run.
	 */
	public void start(Track route) {
		updateCount++;
		reset = false;
		enabled = true;
		braking = false;
		visible = true;
		prevDistance = -1;
		driver.clear();
		minGap = spawnLane.getTiming().getYellowTime();
		slowGap = spawnLane.getTiming().getMinGreen();
		stopGap = spawnLane.getTiming().getMaxGreen();
		accel = spawnLane.getTiming().getPhaseId();
		pathPool.reset();
		this.route = route;
		segmentIndex = 0;
		nodeIndex = 0;
		RoadElement start = this.route.getLane(segmentIndex);
		final RoadNode first = start.getNode(nodeIndex);
		final RoadNode second = start.getNode(1);
		this.currentNode = first;
		// accelX and accelY are uniform in [-1, 1) times speedFactor. Multiplied by a segment's
		// getSpeed(), they become the lateral offset added to every node target: accelX 0.5 with
		// speed 4 gives offsetX 2.
		accelX = -1f + 2f * (float) Math.random();
		accelY = -1f + 2f * (float) Math.random();
		accelX *= speedFactor;
		accelY *= speedFactor;
		speed = previousSpeed = 0;
		velocity.set(0, 0);
		if (auxPosition != null) {
			auxPosition.set(0, 0);
		}
		offsetX = getAccelX() * start.getSpeed();
		offsetY = getAccelY() * start.getSpeed();
		// The initial direction comes from the coordinate difference of the first lane's first two
		// nodes. The vehicle is placed from the first node using getLength() along that direction
		// before the lateral offset is added.
		velocity.set(second.x - first.x, second.y - first.y);
		heading = velocity.angleRad();		
		velocity.setLength(getLength());
		velocity.scl(-1f);
		position.set(first.x, first.y);
		position.add(velocity);
		if (fixedPosition == null) {
			renderPosition.set(position);
			renderPosition.add(velocity);
			renderPosition.sub(position).setLength(-rotationOffset).add(position);
			renderPosition.add((float)offsetX, (float)offsetY);			
		}
		position.add((float)offsetX, (float)offsetY);
		maxPriority = spawnLane.getRoute().getWidth();
		speedOffset = spawnLane.getRoute().getOffset();
		deceleration = spawnLane.getRoute().getSpeedFactor();
		finished = false;
		active = true;
		targetSpeed = 0;
		positionChanged = false;
		waitingTime = 0;
		stopRequested = false;
		// targetIndex is cleared before refreshTarget() asks renderContext for a new one, so
		// renderContext must be set before start().
		targetIndex = -1;
		refreshTarget();
		waitTime = 0;
		// The lane starts as the first segment's rank. updateDistance() and changeSegment()
		// recompute it near each segment boundary.
		lane = start.getRank();
		laneAlt = start.getRank();
		maxLaneDiff = 1;
		gapComputed = false;
		pendingSegment = null;
		previousSegment = null;
	}
	
	/**
	 * Must follow start(). It hands the first node to advanceNode(), whose first-segment case
	 * moves currentNode to node 1. A blocked first node is not spawn-locked.
	 */
	public void enterRoute() {
		final RoadNode node = route.getLane(segmentIndex).getNode(nodeIndex);
		if (node.isBlocked()) {
			pendingNode = null;
		} else {
			pendingNode = node;
			pendingNode.setSpawnLocked(true);
		}
		positionChanged = false;
		advanceNode(node);
	}

	public void setListener(TrafficItemListener listener) {
		this.listener = listener;
	}

	public VehicleClass.VehicleKind getType() {
		return type;
	}

	public void setTowPoint(com.badlogic.gdx.math.Vector2 _position) {
		this.fixedPosition = _position;
	}

	/**
	 * The front point is position and the rear is renderPosition; getX() and getY() report the
	 * rear.
	 */
	public com.badlogic.gdx.math.Vector2 getFrontPosition() {
		return position;
	}

	public com.badlogic.gdx.math.Vector2 getRearPosition() {
		return renderPosition;
	}

	public com.badlogic.gdx.math.Vector2 getRearPositionRef() {
		return renderPosition;
	}

	@Override
	public float getX() {
		return renderPosition.x;
	}

	@Override
	public float getY() {
		return renderPosition.y;
	}		

	/**
	 * targetIndex is a slot handed out by renderContext. step() requests a new one whenever
	 * renderContext reports it stale.
	 */
	protected void refreshTarget() {
		targetIndex = renderContext.getVersion();
	}	
	
	/**
	 * Detects when the leader has driven past the connector the scheduler holds. While the
	 * distance shrinks, or stays below width - length, the sample is only updated. The first frame
	 * it grows outside that band, driver.pass() is called and sampling restarts. For example,
	 * samples 30, 25, then 27 with a band of 5 trigger the pass on the third frame.
	 */
	public void tick(float delta) {
		if (isLeader() && driver.hasPending()) {
			Connector link = driver.peekIntersection();
			RoadElement segment = driver.peekLane();
			// Secondary connectors count as passed 10 units sooner.
			float width = link.isSecondaryFlag() ? getWidth() - 10 : getWidth();
			float _distance = position.dst(link.getX(segment), link.getY(segment));
			if (prevDistance < 0) {
				prevDistance = _distance;
			} else if (_distance < prevDistance || _distance < width - getLength()) {
				prevDistance = _distance;
			} else {
				driver.popIntersection(spawnLane.getState().isScheduling(), this);
				prevDistance = -1;
			}
		}
	}

	/**
	 * Looks up to 400 units ahead along the route and registers one PathNode per connector. Each
	 * carries the distance and two arrival estimates, dist/targetSpeed and dist/speed; a connector
	 * 100 units away at targetSpeed 20 gets 5. planAhead() reads these back later.
	 */
	public void move() {
		pathPool.reset();
		if (!isEnabled()) {
			return;
		}
		RoadElement element = getCurrentSegment();
		int index = segmentIndex;
		int lookahead = 0;
		float dist = 0;
		updateDistance();
		float _distance = distanceToTarget;
		com.badlogic.gdx.math.Vector2 prev = position;
		// extraWait is the time to cover the vehicle's own width at targetSpeed. shouldYield()
		// adds the other vehicle's value to that vehicle's arrival time.
		extraWait = ratio(targetSpeed, getWidth());
		while (element != null && dist < 400) {
			// A later segment whose lamp anchor is enabled ends the scan before its connectors. On
			// the current such segment, the scan ends while nodeIndex is still at or before the
			// chosen node.
			if (element != getCurrentSegment() && element.getMaster().isLamp() && element.getMaster().getAnchor().isEnabled()) {
				break;
			} else if (element == getCurrentSegment() && element.getMaster().isLamp() && element.getMaster().getAnchor().isEnabled()) {
				// first node in the leading third of the segment that is closed to it, else node 1
				int test = 1;
				for (int i = 1; i < element.getNodeCount() / 3; i++) {
					if (element.getNode(i).isClosedTo(this)) {
						test = i;
						break;
					}
				}
				if (nodeIndex <= test) {
					break;
				}
			}
			List<Connector> links = element.getLinks();
			if (!links.isEmpty()) {
				// On the current segment, connectors before routeIndex are already passed and are
				// skipped.
				int minIndex = element == getCurrentSegment() ? routeIndex : 0;
				for (int j = minIndex; j < links.size(); j++) {
					Connector link = links.get(j);
					// Distance is measured from prev plus everything accumulated so far. prev is
					// the vehicle front on the first segment and the previous segment's last node
					// afterwards.
					float _dist = prev.dst(link.getX(element), link.getY(element)) + dist;
					float costTarget = ratio(targetSpeed, _dist);
					float costSpeed = ratio(speed, _dist);
					PathNode pathNode = pathPool.get(lookahead++);
					pathNode.set(link, costTarget, _dist, costSpeed);
					pathPool.markUsed(lookahead - 1);
					// The PathNode is always written so indices stay aligned with planAhead(). It
					// is only registered with the connector when the segment is not blocked or the
					// state allows blocked segments.
					if (!element.isBlocked() || spawnLane.getState().allowsBlocked()) {
						link.enqueue(pathNode, this, element);
					}
				}
			}
			// A segment whose last node isBlockedBy() reports as blocking is the last one scanned.
			if (isBlockedBy(element.getLastNode())) {
				break;
			}
			index++;
			if (route.hasLane(index)) {
				RoadElement next = route.getLane(index);
				prev = element.getLastNode();
				// dist grows first by distanceToTarget, then by the distance between the last
				// nodes of consecutive segments.
				dist += _distance;
				_distance = element.getLastNode().dst(next.getLastNode());
				element = route.getLane(index);
			} else {
				break;
			}
		}
	}

	/**
	 * Example: above slowSpeed with waitTime 1 and delta 0.2, waitTime drops to 0.5. It never goes
	 * below 0.
	 */
	@Override
	public void step(float delta) {
		if (renderContext != null && renderContext.isStale(targetIndex)) {
			refreshTarget();
		}
		if (speed > slowSpeed) {
			waitTime -= delta * 2.5f;
			if (waitTime < 0) {
				waitTime = 0;
			}
		} else {
			waitTime += delta;
		}
	}

	public float getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(float value) {
		waitTime = value;
	}

	public boolean isDrawable() {
		return positionChanged && isVisible();
	}

	public RoadElement getCurrentSegment() {
		return getSegmentAt(0);
	}

	/**
	 * Returns null for negative indices and past the end of the route, so callers can probe -1, +1
	 * and +2 freely.
	 */
	public RoadElement getSegmentAt(int offset) {
		return segmentIndex + offset >= 0 && route.hasLane(segmentIndex + offset) ? route.getLane(segmentIndex + offset) : null;
	}

	/**
	 * Called when node is reached, with three cases. The first node of the first segment moves on
	 * to node 1 and runs segment-entry logic with previous and current both being that segment.
	 * The last node, or a dead-end node, moves to node 1 of the next segment, or removes the
	 * vehicle at route end. Any other node just steps nodeIndex. The node admits the vehicle first
	 * and drops it at the end.
	 */
	protected void advanceNode(final RoadNode node) {
		// Resetting lastDistance keeps advanceIfClose() from treating the first sample at the new
		// node as a bounce.
		lastDistance = -1;
		RoadElement previousElement = getCurrentSegment();
		node.admitVehicle(this);
		if (segmentIndex == 0 && node == previousElement.getFirstNode()) {
			nodeIndex = 1;
			currentNode = previousElement.getNode(nodeIndex);
			updateDistance();
			routeIndex = 0;
			refreshCurrentLink();
			onSegmentAdvanced(previousElement);
		} else {
			if (node == previousElement.getLastNode() || node.getNextCount() == 0) {
				if (isLeader()) {
					// advanceLink() increments routeIndex, and refreshCurrentLink() makes
					// currentCross null after the last connector, which ends this loop. Every
					// connector left on the segment is therefore scheduled before leaving it.
					while (currentCross != null) {
						advanceLink();
					}
				}
				segmentIndex++;
				if (isLeader()) {
					route.advance(segmentIndex);
				}
				RoadElement element = getCurrentSegment();
				// Both branches still call onSegmentAdvanced(), which does nothing when the new
				// current segment is null.
				if (!isAtEndOfRoute() && element != null) {
					nodeIndex = 1;
					currentNode = element.getNode(nodeIndex);
					updateDistance();
					routeIndex = 0;
					refreshCurrentLink();
				} else {
					removeFromRoute();
				}
				onSegmentAdvanced(previousElement);
			} else {
				nodeIndex++;
				currentNode = getCurrentSegment().getNode(nodeIndex);
				updateDistance();
			}
		}
		node.removeVehicle(this);
	}

	/**
	 * distanceToTarget is the remaining length from node nodeIndex plus the gap to that node,
	 * minus the vehicle length. Once per segment, within one segment width of the end, lane data
	 * is taken from this and the following segments. Ranks 1 then 3 give lane 3 and laneAlt 4, and
	 * rank 1 two segments ahead gives maxLaneDiff 2.
	 */
	private void updateDistance() {
		final RoadElement current = getCurrentSegment();
		distanceToTarget = current.getLengthAt(nodeIndex) + currentNode.dst(position) - getLength();
		if (!gapComputed && distanceToTarget < current.getWidth()) {
			RoadElement next = getSegmentAt(1);
			if (next != null) {
				lane = Math.max(current.getRank(), next.getRank());
				laneAlt = Math.min(lane, next.getRank()) + 1;
				RoadElement next2 = getSegmentAt(2);
				if (next2 != null) {
					maxLaneDiff = Math.max(1, Math.abs(lane - next2.getRank()));
				}
			}
			gapComputed = true;
		}
	}

	private void onSegmentAdvanced(RoadElement previousElement) {
		RoadElement element = getCurrentSegment();
		if (element != null) {
			changeSegment(previousElement, element);
		}
	}

	/**
	 * Entry logic for element. targetSpeed becomes max(min(element cap, route limit) +
	 * speedOffset, route minimum): cap 50, limit 40, offset -5 and minimum 10 give 35. gaps is
	 * rebuilt from the vehicle each first-node link returns, excluding this one, and
	 * lastSegmentIndex records the count.
	 */
	protected void changeSegment(RoadElement previousElement, RoadElement element) {
		yielding = false;
		updateDistance();
		if (!element.isTurnable()) {
			waitingTime = 0;
			// The listener only hears about entering a non-turnable segment from a turnable one,
			// or from one whose first node is a light.
			if ((previousElement.isTurnable() || previousElement.getFirstNode().isLight()) && listener != null) {
				listener.onTransition(this, previousElement, element);
			}
		}
		int transitions = element.getFirstNode().getNextCount();
		maxSpeedReached = element.getMaxConnections();
		this.targetSpeed = Math.max(Math.min(maxSpeedReached, maxPriority) + speedOffset, spawnLane.getRoute().getLength());
		for (int i = 0; i < gaps.size(); i++) {
			gaps.get(i).set(null);
		}
		followers.clear();
		ensureSlots(transitions);
		for (int i = 0; i < element.getFirstNode().getNextCount(); i++) {
			Vehicle vehicle = element.getFirstNode().getNextLink(i).getVehicleSignal();
			if (vehicle == this) {
				vehicle = null;
			}
			gaps.get(i).set(vehicle, true);
		}
		lastSegmentIndex = transitions;
		if (isLeader()) {
			element.getFirstNode().assignVehicleToLane(this, element);
		}
		// The lateral offset is rescaled with the new segment's speed.
		offsetX = getAccelX() * element.getSpeed();
		offsetY = getAccelY() * element.getSpeed();
		if (isLeader()) {
			updateTrailingSegment(previousElement, element);
		}
		// If updateDistance() never reached the end-of-segment window, lane data falls back to the
		// previous and new segment ranks. The flag is then cleared for the new segment.
		if (!gapComputed) {
			lane = Math.max(element.getRank(), previousElement.getRank());
			laneAlt = Math.min(lane, element.getRank()) + 1;
			maxLaneDiff = Math.max(1, Math.abs(previousElement.getRank() - element.getRank()));	
		}
		gapComputed = false;
		if (!previousElement.isTurnable()) {
			previousSegment = previousElement;
		}
	}
	
	/**
	 * Runs only on repeating spawn lanes. It keeps one reservation, adding getReach() and a count
	 * of 1, on the first non-turnable segment among the current and next two. The same amounts are
	 * released when the vehicle leaves that segment or is removed.
	 */
	private void updateTrailingSegment(RoadElement previousElement, RoadElement element) {
		if (!spawnLane.isRepeating()) {
			return;
		}
		if (previousElement == pendingSegment) {
			clearPendingSegment();
		}
		if (pendingSegment == null) {
			int nextOffset = 0;
			RoadElement next;
			// Probes offsets 0, 1 and 2, stopping at the first null or non-turnable segment.
			do {
				next = getSegmentAt(nextOffset);
			} while (++nextOffset <= 2 && next != null && next.canTurn());
			if (next != null && !next.canTurn()) {
				pendingSegment = next;
				pendingSegment.addAccumulated(getReach(), 1);
			}
		}
	}

	/**
	 * The same reach is used for adding and removing a reservation, so the two always cancel.
	 */
	private float getReach() {
		return getWidth() + getLookaheadDistance();
	}

	private void clearPendingSegment() {
		if (pendingSegment != null) {
			pendingSegment.addAccumulated(-getReach(), -1);
			pendingSegment = null;
		}
	}

	private void ensureSlots(int count) {
		for (int i = gaps.size(); i < count; i++) {
			gaps.add(new OccupancySlot());
		}
	}

	/**
	 * getLeader() returns this in this class, so unless a subclass overrides it, every vehicle is
	 * its own leader.
	 */
	public boolean isLeader() {
		return getLeader() == this;
	}

	/**
	 * currentCross is the connector at routeIndex, or null once routeIndex passes the last link.
	 */
	private void refreshCurrentLink() {
		if (getCurrentSegment() != null && getCurrentSegment().getLinks().size() > routeIndex) {
			currentCross = getCurrentSegment().getLinks().get(routeIndex);
		} else {
			currentCross = null;
		}
	}

	/**
	 * Integrates one frame. While moving, position advances by velocity * delta and renderPosition
	 * by auxPosition * delta. heading is rebuilt from the two positions plus PI, and
	 * renderPosition is re-tied to position through rotationOffset unless fixedPosition pins it.
	 * Passed connectors and reached nodes are then advanced. A finished vehicle only releases its
	 * segment. The canvas is always updated, which makes isDrawable() true.
	 */
	public void updatePhysics(float delta) {
		if (!isFinished()) {
			if (getCurrentSegment() != null) {
				if (speed != 0) {
					position.add(velocity.x * delta, velocity.y * delta);
					if (fixedPosition == null && auxPosition != null) {
						renderPosition.add(auxPosition.x * delta, auxPosition.y * delta);
					}
					tmpVector.set(renderPosition);
					tmpVector.sub(position);
					tmpVector.setLength(-rotationOffset);
					heading = (float) Math.PI + tmpVector.angleRad();
					if (fixedPosition == null) {
						renderPosition.sub(position).setLength(-rotationOffset).add(position);
					} else {
						renderPosition.set(fixedPosition);
						// With Game.alignFrontToRear, the front is re-placed from the pinned rear
						// using rotationOffset.
						if (Game.alignFrontToRear) {
							tmpVector.set(position);
							tmpVector.sub(renderPosition);
							tmpVector.setLength(rotationOffset);
							position.set(renderPosition).add(tmpVector);
						}
					}
					if (pendingNode != null) {
						// The spawn lock lasts until the front is more than getWidth() -
						// getLength() from the node.
						if (getFrontPosition().dst(pendingNode) > getWidth() - getLength()) {
							clearPendingNode();
						}
					}
				}
				skipPassedLinks(delta);
				advanceIfClose(delta);
			} else {
				position.add(velocity.x * delta, velocity.y * delta);
			}
		} else {
			RoadElement element = getCurrentSegment();
			if (element != null) {
				element.releaseFinished(this);
			}
		}
		canvas.setPosition(renderPosition.x, renderPosition.y);
		canvas.setRotation((float) Math.toDegrees(heading));
		positionChanged = true;
	}

	public void setPose(float x, float y, float theta) {
		canvas.setPosition(x, y);
		canvas.setRotation(theta);
		heading = (float)Math.toRadians(theta);
		positionChanged = true;
	}

	/**
	 * Advances when the offset target node is closer than one frame's travel, or on a bounce: the
	 * distance grew since the last frame yet is under max(3 * travel, 10). Speed 10 and delta 0.1
	 * give travel 1, so a node 0.8 away is taken. The recursion lets several close nodes be passed
	 * in one frame.
	 */
	private void advanceIfClose(float delta) {
		if (currentNode != null) {
			final float dist = travelDistance(delta);
			final float _dist = position.dst(currentNode.x + offsetX, currentNode.y + offsetY);
			final boolean bounced = lastDistance > 0 && _dist > lastDistance && _dist < Math.max(dist * 3, 10);
			lastDistance = _dist;
			if (bounced || _dist < dist) {
				advanceNode(currentNode);
				advanceIfClose(delta);
			}
		}
	}

	/**
	 * Distance covered in one frame; it is protected, so a subclass can change how soon nodes are
	 * reached.
	 */
	protected float travelDistance(float delta) {
		return speed * delta;
	}

	/**
	 * Leader only. It advances every connector whose position along the segment exceeds
	 * distanceToTarget, recursing until the next one fails that test or none remain.
	 */
	private void skipPassedLinks(float delta) {
		RoadElement stopElement = getCurrentSegment();
		if (isLeader() && currentCross != null && stopElement != null && currentCross.getArcLength(stopElement) > distanceToTarget) {
			advanceLink();
			skipPassedLinks(delta);
		}
	}

	/**
	 * Passes currentCross, which callers ensure is non-null. A crashed-flag connector held by
	 * another vehicle first adds that vehicle as an extra gaps slot and follower, then this
	 * vehicle reserves it. Every connector is then scheduled with driver, and routeIndex moves on.
	 */
	private void advanceLink() {
		pathPool.advance();
		RoadElement stopElement = getCurrentSegment();
		if (currentCross.isCrashedFlag()) {
			Vehicle prevLead = currentCross.getReservation();
			if (prevLead == this) {
				prevLead = null;
			}
			if (prevLead != null) {
				lastSegmentIndex++;
				ensureSlots(lastSegmentIndex);
				gaps.get(lastSegmentIndex - 1).set(prevLead, true);
				followers.add(prevLead);
			}
			currentCross.reserve(this);
		}
		driver.schedule(spawnLane.getState().isScheduling(), currentCross, stopElement, this);
		routeIndex++;
		refreshCurrentLink();
	}

	/**
	 * Below speed 0.15, or without a current node, both velocity and auxPosition are zeroed.
	 * Otherwise the vector toward the offset target node is combined with speed and the route's
	 * steering value, deceleration, and folded into velocity. auxPosition is rebuilt from
	 * position, renderPosition and speed.
	 */
	public void syncPosition() {
		if (!finished) {
			if (speed > 0.15f && currentNode != null) {
				if (auxPosition != null) {
					tmpVector.set(position).sub(renderPosition);
					tmpVector.setLength(speed);
					auxPosition.set(tmpVector);
				}
				tmpVector.set(currentNode.x + offsetX - position.x, currentNode.y + offsetY - position.y);
				tmpVector.limit(speed);
				tmpVector.scl(deceleration * speed);
				velocity.add(tmpVector).setLength(speed);
			} else {
				velocity.set(0, 0);
				if (auxPosition != null) {
					auxPosition.set(0, 0);
				}
			}
		}
	}

	/**
	 * More than 1% slower than the previous frame counts as decelerating: 10.2 then 10 does, since
	 * 10.2 > 10.1.
	 */
	public boolean isDecelerating() {
		return previousSpeed > speed * 1.01f || isWaiting();
	}

	/**
	 * At an active stopping light, the result is distanceToTarget / speed > 0.5. Speed 20 at 30
	 * units gives 1.5 and stops; at 5 units it gives 0.25 and drives through. At speed 0, any
	 * positive distance divides to infinity and stops. Other nodes block when isClosedTo(this)
	 * is true, or when stopped while not yielding.
	 */
	protected boolean isBlockedBy(RoadNode node) {
		if (node.isLight() && !node.getLight().isDisabled() && node.getLight().isStopping()) {
			return ratio(getSpeed(), getDistanceToTarget()) > 0.5f;
		}
		return node.isClosedTo(this) || node.isStopped() && !yielding;
	}

	/**
	 * Offers state 2 at the offset node distance minus length, first telling a light the approach
	 * distance and target speed.
	 */
	private boolean considerNode(RoadNode node) {
		if (isBlockedBy(node)) {
			float _dist = position.dst(node.x + offsetX, node.y + offsetY) - getLength();
			if (node.isLight()) {
				node.getLight().notifyApproach(_dist, targetSpeed, this);
			}
			return lookahead.offer(2, _dist, 0, node);
		}
		return false;
	}

	/**
	 * Skips the current leader, disabled vehicles, and finished ones unless they are an occupant
	 * while following leaders. It also skips vehicles more than maxLaneDiff lanes away, such as
	 * lanes 2 and 5 with maxLaneDiff 2. The gap is the front-to-rear distance minus the other's
	 * getOriginX() and this length, less a further 80 for occupants.
	 */
	private boolean considerVehicle(final RoadElement element, final Vehicle vehicle, boolean other) {
		boolean leader = this.leader.isValid();
		if (leader && this.leader.getVehicle() == vehicle) {
			return false;
		} else if (vehicle.isFinished() && (!other || !spawnLane.getState().isFollowingLeader())) {
			return false;
		} else if (!vehicle.isEnabled()) {
			return false;
		}
		int lane = getLane();
		int laneAlt = vehicle.getLane();
		if (lane != laneAlt && Math.abs(lane - laneAlt) > maxLaneDiff) {
			return false;
		}
		float _dist = position.dst(vehicle.getRearPosition()) - (other ? 80 : 0) - vehicle.getOriginX() - getLength();
		// Within the midpoint of slowGap and stopGap (30 for 20 and 40), targetSpeed drops to the
		// other's target, but not below the route minimum.
		if (_dist <= slowGap + (stopGap - slowGap) / 2) {
			targetSpeed = Math.max(Math.min(vehicle.targetSpeed, targetSpeed), spawnLane.getRoute().getLength());
		}
		// Occupants are offered as state 7, which updateSpeed() uses to adopt a leader; slot
		// vehicles are offered as state 4.
		return lookahead.offer(other ? 7 : 4, _dist, vehicle.getSpeed(), vehicle);
	}

	/**
	 * Applies only on repeating lanes, and not on a blocked segment under soft braking. Distance
	 * is this path's speed value plus 60% of the other vehicle's. If the offer is refused but that
	 * distance is within stopGap, targetSpeed is capped by the other's target.
	 */
	private boolean considerConnector(RoadElement element, Connector gap, PathNode path) {
		if (!spawnLane.isRepeating() || (spawnLane.getState().isSoftBraking() && element.isBlocked())) {
			return false;
		}
		float _dist = path.speed + gap.getPath().speed * 0.6f;
		if (lookahead.offer(4, _dist, 0, gap.getVehicle())) {
			return true;
		} else if (_dist <= stopGap) {
			targetSpeed = Math.min(targetSpeed, gap.getVehicle().targetSpeed);
		}
		return false;
	}

	/**
	 * Offers the connector as state 3 at the distance to the following connector actual, with a
	 * 12-unit margin beyond the vehicle length.
	 */
	private boolean considerLink(RoadElement element, Connector link, Connector actual) {
		float _dist = position.dst(actual.getX(element) + offsetX, actual.getY(element) + offsetY) - getLength() - 12;
		return lookahead.offer(3, _dist, 0, link);
	}

	/**
	 * start 0 means an upcoming segment. If its cap plus speedOffset is below targetSpeed and its
	 * first node is within targetSpeed * 2, the target drops early: target 30, cap 20 and a node
	 * 50 away (< 60) give 20. Major nodes from start onward are then offered until one is
	 * accepted.
	 */
	private boolean considerSegment(RoadElement element, int start) {
		if (start == 0) {
			float _speedReached = element.getMaxConnections() + speedOffset;
			if (targetSpeed > _speedReached) {
				final RoadNode node = element.getFirstNode();
				if (position.dst(node.x + offsetX, node.y + offsetY) - getLength() < targetSpeed * 2) {
					maxSpeedReached = element.getMaxConnections();
					targetSpeed = Math.max(Math.min(targetSpeed, _speedReached), spawnLane.getRoute().getLength());
				}
			}
		}
		for (int i = start; i < element.getNodeCount(); i++) {
			RoadNode node = element.getNode(i);
			if (node.isMajorNode()) {
				if (considerNode(node)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs with Game.lookaheadBlocking on repeating lanes only, when leaving a non-turnable
	 * segment into a turnable one. It skips the run of turnable segments and then checks up to
	 * four following non-turnable segments whose first node is not active. A slow or decelerating
	 * last passer within reach, or accumulated occupancy beyond the scanned length, holds the
	 * vehicle at the end of its segment as state 6.
	 */
	private boolean considerLookahead(RoadElement element, RoadElement next) {
		if (!Game.lookaheadBlocking || !spawnLane.isRepeating()) {
			return false;
		}
		if (!next.canTurn()) {
			return false;
		}
		if (element.canTurn()) {
			return false;
		}
		int nextOffset = 1;
		int straights = -1;
		RoadElement next3 = next;
		// Trace: if offsets 1, 2 and 3 are all turnable, straights ends at 2 and the check is
		// skipped. Otherwise next3 is the first non-turnable segment after the run.
		while (next3 != null && next3.canTurn() && straights < 2) {
			nextOffset++;
			next3 = getSegmentAt(nextOffset);
			straights++;
		}
		if (next3 != null && straights != 2) {
			float dist = getWidth() + getLookaheadDistance();
			RoadElement next2 = getSegmentAt(nextOffset);
			int iterations = 0;
			nextOffset++;
			float seglen = 0;
			int occupantCount = 0;
			while (iterations < 4 && next2 != null && !next2.getFirstNode().isActive() && !next2.canTurn()) {
				Vehicle occupant = next2.getFirstNode().getLastPasser();
				if (occupant != null && occupant.getCurrentSegment() == next2 && (occupant.isDecelerating() || occupant.getSpeed() < Units.toInternal(10.0))) {
					// Position of the occupant's rear inside next2, derived from its remaining
					// distance. Added to the lengths already scanned, it is compared with the
					// reach dist.
					float occupantDist = next2.getLength() - occupant.getDistanceToTarget() - occupant.getWidth() + occupant.getLength();
					if (occupantDist + seglen < dist) {
						RoadNode node = element.getLastNode();
						float _dist = position.dst(node.x + offsetX, node.y + offsetY) - getLength();
						return lookahead.offer(6, _dist, 0, node);
					}
				}
				dist += next2.getAccumulatedDistance();
				seglen += next2.getLength();
				occupantCount += next2.getAccumulatedCount();
				// Once the scanned length exceeds the accumulated reach, nothing further ahead is
				// checked.
				if (dist < seglen) {
					return false;
				}
				next2 = getSegmentAt(nextOffset);
				iterations++;
				nextOffset++;
			}
			if (next2 == null || occupantCount <= 0 || seglen >= dist) {
				return false;
			}
			RoadNode node = element.getLastNode();
			float _dist = position.dst(node.x + offsetX, node.y + offsetY) - getLength();
			return lookahead.offer(6, _dist, 0, node);
		}
		return false;
	}

	/**
	 * A blocked segment gives priority 0 unless the state is scheduling.
	 */
	private int priorityOf(Connector link, RoadElement element) {
		if (element.isBlocked() && !spawnLane.getState().isScheduling()) {
			return 0;
		} else {
			return link.getQueue(element);
		}
	}

	/**
	 * Rebuilds this frame's lookahead from the current segment's nodes, nearby vehicles, the
	 * current and next segments' connectors, and the two following segments, then calls
	 * updateSpeed(). It relies on the PathNodes move() wrote this frame; with the same routeIndex,
	 * pathIndex matches their write order.
	 */
	public void planAhead(float delta) {
		RoadElement prevSegment = getSegmentAt(-1);
		RoadElement element = getCurrentSegment();
		RoadElement next = getSegmentAt(1);
		if (speed <= 0.001f || lookahead.bestCost > stopGap) {
			targetSpeed = Math.max(Math.min(maxSpeedReached, maxPriority) + speedOffset, spawnLane.getRoute().getLength());
		}
		// Yield margin for shouldYield(). With speed-based yielding, speed 10, target 20 and
		// extraWait 0.2 give 0.15 + 0.25 + 0.2 = 0.6. Add 0.5 before the first connector and
		// subtract 0.05 per unit of waitingTime. A larger value makes shouldYield() return true
		// less often.
		float probabilityFactor = 0.15f + (Game.speedBasedYield ? (1 - getSpeed() / targetSpeed) * 0.5f : (getSpeed() == 0 ? 0.5f : 0)) + extraWait;
		if (routeIndex == 0) {
			probabilityFactor += 0.5f;
		}
		if (Game.waitTimeYield) {
			probabilityFactor -= 0.05f * waitingTime;
		}
		lookahead.reset();
		considerSegment(element, nodeIndex);
		// Slot vehicles and segment occupants are only considered on repeating lanes.
		if (spawnLane.isRepeating()) {
			for (int i = 0; i < gaps.size(); i++) {
				OccupancySlot slot = gaps.get(i);
				if (slot.isValid()) {
					considerVehicle(element, slot.getVehicle(), false);
				}
			}
			Vehicle currentOccupant = element.getOccupant();
			if (currentOccupant != null) {
				considerVehicle(element, currentOccupant, true);
			}
			if (next != null) {
				Vehicle occupant = next.getOccupant();
				if (occupant != null) {
					considerVehicle(element, occupant, true);
				}
			}
		}
		int pathIndex = 0;
		Connector link0 = currentCross;
		for (int j = routeIndex; j < element.getLinks().size(); j++) {
			Connector link = element.getLinks().get(j);
			PathNode pathNode = pathPool.get(pathIndex++);
			if (pathNode.intersection != link) {
				System.out.println("PROBLEM .. 1 " + getClass());
			}
			// Coming straight from a non-turnable segment at the first connector, link0 follows
			// its own chain from currentCross instead of restarting from link.
			if (prevSegment != null && !prevSegment.isTurnable() && routeIndex == 0 && link0 != null) {
				link0 = link0.getNextFor(element);
			} else {
				link0 = link.getNextFor(element);
			}
			if (link.isSecondaryFlag() && link.getVehicle() != null && link.getVehicle() != this) {
				considerConnector(element, link, pathNode);
			}
			// Reads as (occupied and not clear and not shouldYield) or priority > 0. A true
			// shouldYield result means no connector obstacle is added unless priority demands one.
			if (link.getVehicle() != null && !link.isPreferred(element) && !shouldYield(link, element, pathNode, probabilityFactor) || priorityOf(link, element) > 0) {
				considerLink(element, link, link0);
			}
		}
		if (!element.isTurnable()) {
			link0 = null;
		}
		if (next != null) {
			considerLookahead(element, next);
			considerSegment(next, 0);
			List<Connector> _links = next.getLinks();
			// When the next segment has connectors but move() wrote none, its first node becomes a
			// state 0 obstacle instead.
			if (_links.isEmpty() || !pathPool.isEmpty()) {
				if (link0 == null && !_links.isEmpty()) {
					link0 = _links.get(0);
				}
				for (int j = 0; j < _links.size(); j++) {
					Connector link2 = _links.get(j);
					// Only connectors that move() actually wrote a PathNode for are evaluated.
					if (pathPool.getActiveCount() - 1 >= pathIndex) {
						PathNode pathNode = pathPool.get(pathIndex++);
						if (pathNode.intersection != link2) {
							System.out.println("PROBLEM .. 2 " + getClass());
						}
						if (element == null || element.isTurnable() || link0 == null) {
							link0 = link2.getNextFor(element);
						} else {
							link0 = link0.getNextFor(element);
						}
						// A secondary connector held by another vehicle is first tried as a
						// vehicle gap. Only when that offer is refused does the priority and yield
						// test add the connector itself.
						if (!link2.isSecondaryFlag() || link2.getVehicle() == null || link2.getVehicle() == this || !considerConnector(next, link2, pathNode)) {
							if (link2.getVehicle() == null || link2.isPreferred(next) || shouldYield(link2, next, pathNode, probabilityFactor)) {
								if (priorityOf(link2, next) > 0) {
									considerLink(next, link2, link0);
								}
							} else {
								considerLink(next, link2, link0);
							}
						}
					}
				}
			} else {
				RoadNode node = next.getFirstNode();
				float _dist = position.dst(node.x + offsetX, node.y + offsetY) - getLength();
				lookahead.offer(0, _dist, 0, node);
			}
		}
		// The segment two ahead contributes only speed caps and major nodes.
		next = getSegmentAt(2);
		if (next != null) {
			considerSegment(next, 0);
		}
		lookahead.clampCost();
		updateSpeed(delta);
	}

	/**
	 * Chooses the new speed from lookahead.cost and pathCost. Take minGap 10, slowGap 30, stopGap
	 * 60, speed 20, target 25 and delta 0.1, so maxspeed is 25 and safeDist 10. Cost 5 stops at
	 * once. Cost 40 with pathCost above 20 accelerates to 20 + 0.2 * accel. Cost 40 with pathCost
	 * 5 brakes proportionally, since 40 < 48.
	 */
	private void updateSpeed(float delta) {
		float newSpeed = speed;
		// In a following-leader state, the occupant offered as state 7 within cost 200 becomes
		// leader, which also sets stopRequested.
		if (lookahead.getState() == 7 && lookahead.cost < 200) {
			Vehicle leader = (Vehicle) lookahead.vehicle;
			if (spawnLane.getState().isFollowingLeader() && (!this.leader.isValid() || leader != this.leader.getVehicle())) {
				setLeader(leader);
			}
		}
		float maxspeed = Math.max(speed, targetSpeed);
		float safeDist = Math.max(minGap, maxspeed * delta);
		if (lookahead.cost < safeDist) {
			// Soft braking near a blocked segment sheds accel * delta * 60 instead of stopping
			// dead.
			if (spawnLane.getState().isSoftBraking() && lookahead.vehicle instanceof Vehicle
					&& (((Vehicle)lookahead.vehicle).getCurrentSegment().isBlocked() || getCurrentSegment().isBlocked())) {
				lastSpeedLimit = -1;
				newSpeed = speed - accel * delta * 60;
				lookahead.stepCount = 3;
			} else {
				lastSpeedLimit = -1;
				lookahead.stepCount = 1;				
				newSpeed = 0;
			}
		} else if (lookahead.cost > slowGap && lookahead.pathCost > speed) {
			lastSpeedLimit = -1;
			newSpeed = Math.min(speed + accel * (1 - speed / maxspeed), maxspeed);
			lookahead.stepCount = 2;
		} else if (lookahead.cost > minGap && lookahead.pathCost > speed && lookahead.pathCost > 0.2f) {
			lastSpeedLimit = -1;
			newSpeed = Math.min(lookahead.pathCost * 0.4f, maxspeed);
			lookahead.stepCount = 2;
		} else if (lookahead.cost > slowGap && speed <= 60 && lookahead.pathCost == 0) {
			lastSpeedLimit = -1;
			newSpeed = Math.min(speed + accel * (1 - speed / maxspeed), maxspeed);
			lookahead.stepCount = 2;
		} else if (lookahead.cost < stopGap * (speed / maxspeed) && lookahead.pathCost < speed) {
			// Proportional braking. On entry, or when the lookahead state changed, the current
			// speed and cost are saved. Speed then scales with cost and never rises: entry at cost
			// 40 and speed 20 gives 10 at cost 20.
			if (lastSpeedLimit == -1 || lookahead.state != lookahead.previousState) {
				savedSpeed = speed;
				lastSpeedLimit = lookahead.cost;	
			}				
			newSpeed = Math.min((lookahead.cost / lastSpeedLimit) * savedSpeed, speed);
			lookahead.stepCount = 3;
		} else if (lookahead.cost > stopGap && lookahead.cost > stopGap * (speed / maxspeed)) {
			lastSpeedLimit = -1;
			newSpeed = Math.min(speed + accel * (1 - speed / maxspeed), maxspeed);
			lookahead.stepCount = 2;
		} else {
			lastSpeedLimit = -1;
		}
		// A requested wait forces speed at least accel * 2 below the current speed.
		if (isWaiting()) {
			newSpeed = Math.min(newSpeed, speed - accel * 2);
		}
		if (newSpeed < 0) {
			newSpeed = 0;
		} else if (newSpeed > targetSpeed) {
			newSpeed = Math.min(speed, newSpeed) - accel;
		}
		previousSpeed = speed;
		speed = newSpeed;
		// Fully stopped at a blocking offer, the vehicle yields after more than 0.5 of waiting. At
		// a user stop node with force-wait enabled, it requests a stop once. waitingTime keeps
		// growing meanwhile.
		if (speed == 0) {
			if (lookahead.isReserved() && lookahead.vehicle instanceof RoadNode) {
				((RoadNode)lookahead.vehicle).releaseVehicle(this);
			}
			if (lookahead.isBlocked()) {
				yielding = waitingTime > 0.5f;
				if (yielding && !stopRequested && spawnLane.getState().isForceWaitEnabled()) {
					if (lookahead.vehicle instanceof RoadNode) {
						if (((RoadNode)lookahead.vehicle).isUserStop()) {
							forceWait();
						}
					}
				}
				waitingTime += delta;
			}
		}
	}

	/**
	 * A true result means planAhead() adds no obstacle for this connector unless its priority
	 * requires one. It is true when the segment is blocked and blocked segments are disallowed,
	 * when the other arrives later than this arrival plus the margin, when the other's lookahead
	 * is finished, or when the other arrives earlier by more than the margin.
	 */
	private boolean shouldYield(Connector gap, RoadElement element, PathNode path, float probabilityFactor) {
		if (element.isBlocked() && !spawnLane.getState().allowsBlocked()) {
			return true;
		} else if (gap.getPath().time > path.time + probabilityFactor) {
			return true;
		} else if (gap.getVehicle().lookahead.isFinished()) {
			return true;
		} else if (gap.getVehicle().lookahead.cost <= gap.getPath().speed) {
			// When the other vehicle is held up at the connector, waitingTime decides. Ties are
			// broken by adding randomFactor to this vehicle and half of the other's randomFactor
			// to the other.
			if (gap.getVehicle().waitingTime == waitingTime) {
				waitingTime += randomFactor;
				gap.getVehicle().waitingTime += gap.getVehicle().randomFactor / 2;
			}
			if (gap.getVehicle().waitingTime < waitingTime) {
				return true;
			}
			// If the other has waited as long or longer, the result is still true once past the
			// first connector.
			return routeIndex > 0;
		}
		return gap.getPath().time + gap.getVehicle().extraWait < path.time - probabilityFactor;
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * The route has ended after removeFromRoute(), or when segmentIndex is past the last lane.
	 */
	public boolean isAtEndOfRoute() {
		return reset || !route.hasLane(segmentIndex) || getCurrentSegment() == null;
	}

	/** True from removeFromRoute() until the next start(). */
	public boolean isRemoved() {
		return reset;
	}

	/**
	 * Releases the spawn lock, scheduler entry and segment reservation, then marks the route
	 * ended. Clearing currentNode stops advanceIfClose(), and updateCount changes as in start().
	 */
	public void removeFromRoute() {
		clearPendingNode();
		releaseScheduler();
		clearPendingSegment();
		reset = true;
		currentNode = null;
		updateCount++;
	}
	
	/**
	 * Makes the same releases as removeFromRoute() without ending the route.
	 */
	public void resetState() {
		clearPendingNode();
		releaseScheduler();
		clearPendingSegment();
	}

	private void releaseScheduler() {
		driver.flush(spawnLane.getState().isScheduling(), this);
	}

	private void clearPendingNode() {
		if (pendingNode != null) {
			pendingNode.setSpawnLocked(false);
			pendingNode = null;
		}
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Before marking itself finished, follows the chain of first-slot vehicles past finished ones.
	 * It hands this vehicle's current and previous segment entry nodes to the first unfinished
	 * one. gaps.get(0) needs at least one slot, which changeSegment() or advanceLink() creates.
	 */
	public void createBody(GameContext context) {
		if (!isFinished()) {
			OccupancySlot slot = gaps.get(0);
			while (slot != null && slot.getVehicle() != null && slot.getVehicle().isFinished()) {
				slot = slot.getVehicle().gaps.get(0);
			}
			if (slot != null && slot.getVehicle() != null && !slot.getVehicle().isFinished()) {
				RoadElement element = getCurrentSegment();
				if (element != null) {
					element.getFirstNode().handOver(this, slot.getVehicle());
				}
				element = getSegmentAt(-1);
				if (element != null) {
					element.getFirstNode().handOver(this, slot.getVehicle());
				}
			}
			releaseScheduler();
		}
		finished = true;
	}

	/**
	 * Returns waitingTime, the time accumulated while stopped at a blocking offer.
	 */
	public float getLastAccel() {
		return waitingTime;
	}

	public void reset() {
		yielding = false;
		waitingTime = 0;
	}

	/**
	 * True once the vehicle has stood at a blocking offer for more than 0.5 of waiting, as set by
	 * updateSpeed(). reset() clears it again.
	 */
	public boolean isStuck() {
		return yielding;
	}

	/**
	 * Makes the vehicle give way (true) or stop giving way; it then drives past stopped nodes as
	 * a vehicle that has waited out its turn does, until it next stands at a blocking offer.
	 */
	public void setYielding(boolean yielding) {
		this.yielding = yielding;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** Places the layers added with attachLayer again; the base keeps them where they were put. */
	protected void updateLayerPosition() {
	}

	/** Whether the vehicle moves with its own body, not pinned to a tow point. */
	protected boolean isPhysical() {
		return fixedPosition == null;
	}

	/** The vehicle's size relative to its sprite. */
	public float getScale() {
		return 1f;
	}

	/** The scale the vehicle is drawn at. */
	public float getDrawScale() {
		return getScale();
	}

	/** The speed the vehicle aims for on its current road. */
	public float getTargetSpeed() {
		return targetSpeed;
	}

	/**
	 * Turns the speed negative. syncPosition moves a vehicle only above speed 0.15, so it stands
	 * until its speed has risen again.
	 */
	public void reverse() {
		speed = -Math.abs(speed);
	}

	/**
	 * The label is the lane number, formatted with the app's locale.
	 */
	public String getLabel() {
		return String.format(Strings.getLocale(), "%d", getLane());
	}

	public float getDistanceToTarget() {
		return distanceToTarget;
	}

	/** How far the vehicle has come along its current segment: the length less what remains. */
	public float getTravelled() {
		RoadElement current = getCurrentSegment();
		return current == null ? 0 : current.getLength() - distanceToTarget;
	}

	public float getAccelX() {
		return accelX;
	}

	public float getAccelY() {
		return accelY;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getHeading() {
		return heading;
	}

	protected void setHeading(float value) {
		heading = value;
	}

	public Transform getTransform(boolean full) {
		return EmptyTransform.getInstance();
	}
	
	public Transform getDisplayInfo() {
		return getTransform(true);
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}

	/** Whether the vehicle lay inside the view area last given to setBounds; true before that. */
	private boolean inView = true;

	/**
	 * Takes the world area the play view shows (x, y, width, height): the vehicle counts as in
	 * view while its front or its rear lies inside, until the view moves again.
	 */
	public void setBounds(float x, float y, float width, float height) {
		inView = contains(getFrontPosition(), x, y, width, height)
				|| contains(getRearPosition(), x, y, width, height);
	}

	public boolean isInView() {
		return inView;
	}

	private static boolean contains(com.badlogic.gdx.math.Vector2 point, float x, float y, float width, float height) {
		return point.x >= x && point.x <= x + width && point.y >= y && point.y <= y + height;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * A wait is requested by setLeader() through canStop() and ends with clearWaiting() or when
	 * the vehicle finishes.
	 */
	public boolean isWaiting() {
		return stopRequested && !isFinished();
	}

	public void clearWaiting() {
		stopRequested = false;
	}

	/**
	 * Drops the leader slot and requests a stop; updateSpeed() then keeps braking by at least
	 * accel * 2 per frame.
	 */
	public void forceWait() {
		setLeader(null);
	}

	/** Shows the brake lights (the stop light) while set; the vehicle drives on as before. */
	public void setBraking(boolean braking) {
		this.braking = braking;
	}

	public boolean isBraking() {
		return braking;
	}

	/** Holds the vehicle where it is (it brakes to a stop), or lets it drive on again. */
	public void setStopped(boolean stopped) {
		if (stopped) {
			forceWait();
		} else {
			clearWaiting();
		}
	}

	/** Adds a sprite layer to the vehicle's canvas, which moves and turns with the vehicle. */
	public void attachLayer(com.badlogic.gdx.scenes.scene2d.Actor layer) {
		canvas.addActor(layer);
	}
			
	private void setLeader(Vehicle leader) {
		stopRequested = canStop();
		this.leader.set(leader, false);
	}
	
	public int getLane() {
		return lane;
	}

	public boolean isInLane(int lane) {
		return this.lane == lane;
	}

	public int getLaneAlt() {
		return laneAlt;
	}

	/**
	 * The vehicle is drawn on the level of its lane and, near a ramp, on the level laneAlt gives
	 * too, so a vehicle going from rank 1 to rank 3 shows on layers 3 and 4 while it changes.
	 */
	public boolean isOnLayer(int layer) {
		return lane == layer || laneAlt == layer;
	}

	/**
	 * Only a vehicle that is out on a route, enabled and visible takes part in collision tests; a
	 * removed one, or one taken out of the simulation with setEnabled(false), does not.
	 */
	public boolean isCollidable() {
		return !reset && route != null && enabled && visible;
	}

	/**
	 * Motor vehicles are those whose kind is motorized; pedestrians and bikes are not.
	 */
	public boolean isMotorVehicle() {
		return type.isMotorized();
	}
	
	/**
	 * The vehicle blocks its own segment once it has passed the first connector, or when it
	 * entered from a straight segment ending at an open light.
	 */
	public boolean isBlockingSegment(RoadElement element) {
		return element == getCurrentSegment() && (routeIndex > 0 || previousSegment != null && previousSegment.getLastNode().isLight() && previousSegment.getLastNode().getLight().isOpen());
	}

	public Track getRoute() {
		return route;
	}
	
	public int getTrackIndex() {
		return segmentIndex;
	}

	public RoadNode getCurrentNode() {
		return currentNode;
	}
	
	public int getPriority() {
		return maxPriority;
	}

	public void setSpeedLimit(int value) {
		maxPriority = value;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean value) {
		active = value;
	}

	public List<Vehicle> getNearbyVehicles() {
		return followers;
	}
	
	/**
	 * Divides dist by the first argument: ratio(20, 100) is 5, the time to cover 100 at speed 20.
	 */
	private float ratio(float secs, float dist) {
		return dist / secs;
	}			

	/**
	 * Fixed extra added to getWidth() in getReach() and considerLookahead().
	 */
	private float getLookaheadDistance() {
		return 20;
	}

	/**
	 * Always true here, so setLeader() always requests a stop unless a subclass overrides this.
	 */
	public boolean canStop() {
		return true;
	}
	
	public Vehicle getLeader() {
		return this;
	}

	/**
	 * Lets go of everything the vehicle holds: the route reservations, as removeFromRoute() does
	 * when the vehicle is still out on a route, and the sprite layers on its canvas.
	 */
	public void dispose() {
		if (route != null && !reset) {
			removeFromRoute();
		}
		canvas.clearChildren();
	}

	public abstract float getLength();

	/**
	 * Subtracted from the gap to another vehicle's rear in considerVehicle().
	 */
	public abstract float getOriginX();

	public abstract float getWidth();

	public abstract float getBodyWidth();
	
	public void applyLighting(int eState, DrawContext ctx) {}

	public void drawBrakeGlow(int eState, DrawContext ctx) {}

	public void drawSprites(int eState, DrawContext ctx) {}

	public void drawArrow(DrawContext ctx) {}

	public void updateDirection(Vehicle newLeader) {}

	/** A vehicle that takes no part in collisions holds no lanes at the nodes it passes. */
	public boolean isVirtual() {
		return !isCollidable();
	}

	/** Vehicles of a kind that follows a track are logged as passers at major nodes. */
	public boolean isTracked() {
		return type.followsTrack();
	}

	/** A pooled vehicle can be handed out again once it is off its route or finished. */
	public boolean isAvailable() {
		return route == null || reset || finished;
	}

	/** True when the lane is open and takes this vehicle's kind. */
	public boolean canEnter(RoadElement lane) {
		return !lane.isBlocked() && lane.isLaneEnabled(type);
	}

	/** Set while the player has picked this vehicle on the map. */
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		selected = true;
	}

	public void toggleSelected() {
		selected = !selected;
	}

	/**
	 * How far the body reaches behind the rear point. The body is getLength() long and the rear
	 * and front points lie rotationOffset apart, so half of the rest overhangs each end.
	 */
	public float getStartPadding() {
		return Math.max(0, (getLength() - rotationOffset) / 2);
	}

	/** How far the body reaches ahead of the front point; see getStartPadding(). */
	public float getEndPadding() {
		return getStartPadding();
	}

	/** A vehicle that is not shown makes no sound and is left out of the spawn counts. */
	public boolean isSilent() {
		return !isVisible();
	}

	/**
	 * Response to a crash with another vehicle: this one stops where it was hit, with no speed
	 * left to steer or drive on.
	 */
	public void collideWith(Vehicle other) {
		speed = 0;
		targetSpeed = 0;
		velocity.set(0, 0);
		if (auxPosition != null) {
			auxPosition.set(0, 0);
		}
	}

	private final RankSpan rankSpan = new RankSpan();

	/**
	 * The road ranks the vehicle is on: its lane's rank and, near a ramp, the one laneAlt gives.
	 * The span is reused, so it only holds until the next call.
	 */
	public RankSpan getLayer() {
		return rankSpan.set(lane, laneAlt);
	}

	/** Height in road ranks: 0 on the ground, 2 per level, odd ranks on ramps between levels. */
	public float getElevation() {
		return lane;
	}

	/** The one or two road ranks a vehicle occupies at a time. */
	public static final class RankSpan {
		private int first;
		private int second;

		RankSpan set(int first, int second) {
			this.first = first;
			this.second = second;
			return this;
		}

		public boolean contains(int rank) {
			return rank == first || rank == second;
		}

		/** True when both spans share a rank. */
		public boolean overlaps(RankSpan other) {
			return other.contains(first) || other.contains(second);
		}

		/** True when the vehicle is on the ground. */
		public boolean isSurface() {
			return first == 0 || second == 0;
		}
	}


	public static interface TrafficItemListener {

		/**
		 * Called from changeSegment() when a vehicle enters a non-turnable segment from a turnable
		 * one, or from one starting at a light.
		 */
		void onTransition(Vehicle item, RoadElement previous, RoadElement next);

	}

}
