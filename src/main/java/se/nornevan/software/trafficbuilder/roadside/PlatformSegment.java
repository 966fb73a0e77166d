/*
 * Turns a road segment that runs beside a pedestrian path into a transit stop: an invisible stop
 * node on the lane halts vehicles, and a fixed set of pedestrian connectors joins the path's ends,
 * two waiting points and four boarding points that follow the stopped vehicle's doors.
 * initConnections builds this layout whenever connections are rebuilt, and it must run before a
 * vehicle reaches the stop, because the listeners use the connectors it fills. The three listeners
 * share the boarding flag. The vehicle listener sets it from the vehicle's speed, and the
 * pedestrian listeners hold boarding pedestrians and block spawning while it is false. The
 * entering and exiting flags are saved, loaded and copied, and they decide whether boarding points
 * are registered with the game context.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.ChangeListener;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.pedestrian.paths.VehicleNode;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class PlatformSegment extends BaseSegment implements ChangeListener {
	private static final long serialVersionUID = -431167988733294203L;
	
	/**
	 * Evaluates to 4, the number of boarding points, which sit at indexes 4 to 7 of both
	 * connection arrays after the four connectors between the path and the waiting points.
	 */
	private static final int CONNECTION_PAIRS = Math.max(2, 2 * 2);
	
	/**
	 * Vehicle the stop has released or seen pass; shouldStop ignores it, so a departing vehicle is
	 * not caught again at the same node.
	 */
	private Vehicle mLastVehiclePasser;
	/**
	 * Vehicle currently held at the stop; the connectors are realigned only when a different
	 * vehicle starts waiting.
	 */
	private Vehicle mLastVehicleStopper;

	/**
	 * Shared by all three listeners; true only while the held vehicle moves slower than 8, and
	 * cleared on reset.
	 */
	private boolean mPedestriansCanBoard;
	private boolean mPlatformRight; // lane, not platform
	private RoadNode mVehicleStop; // invisible node to make vehicles wait for passengers
	/**
	 * Holds the attached road segment; getSegment, setSegment, bounds, saving and detaching all go
	 * through it.
	 */
	private final SegmentEffectHelper mSegmentEffectHelper = new SegmentEffectHelper(this);
	
	/**
	 * Eight connectors in each array. Indexes 0-1 join the path's first node and the waiting
	 * points, 2-3 join its last node, and 4-7 join the waiting points and the boarding points.
	 * They are created once and rewired on each initConnections.
	 */
	private final RoadElement[] mEnterConnections;
	private final RoadElement[] mLeaveConnections;
	/**
	 * Two waiting points on the pedestrian path, recreated by every initConnections call.
	 */
	private final RoadNode[] mPlatformWaitingPoints;
	
	/**
	 * Both flags default to true; when one is false, initConnections leaves the boarding points
	 * out of the matching exit or entry node list of the context.
	 */
	private boolean mEnablePassengersExiting;
	private boolean mEnablePassengersEntering;
	
	public PlatformSegment(LightType type) {
		super(type);
				
		mEnablePassengersExiting = true;
		mEnablePassengersEntering = true;
		
		mPlatformWaitingPoints = new RoadNode[2];
		mEnterConnections = new RoadElement[4 + CONNECTION_PAIRS];
		mLeaveConnections = new RoadElement[4 + CONNECTION_PAIRS];
		
		for (int i = 0; i < mEnterConnections.length; i++) {
			mEnterConnections[i] = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createSegment();
			mEnterConnections[i].setSpeed(0f);
		}
		
		for (int i = 0; i < mLeaveConnections.length; i++) {
			mLeaveConnections[i] = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createSegment();
			mLeaveConnections[i].setSpeed(0f);
		}
	}
	
	/**
	 * Inject this to vehicle node if the destination is platform so vehicle waits for passengers
	 */
	private final ObjectListener mVehicleNodeInjector = new ObjectListener() {
		@Override public boolean isExclusive() { return false; }
		@Override public boolean isBlocking() { return false; }
		@Override public boolean blocksSpawning() { return false; }

		@Override
		public boolean shouldStop(Vehicle vehicle) {
			// Only VehicleNode vehicles stop, and never the last one released; otherwise a vehicle
			// that has just pulled away would be halted again here.
			return (vehicle instanceof VehicleNode) && (vehicle != mLastVehiclePasser);
		}

		@Override
		public void onWaiting(Vehicle vehicle) {
			// Called repeatedly while a vehicle waits; the door alignment runs only on the first
			// call for each new vehicle.
			if (mLastVehicleStopper != vehicle) {
				// vehicle waiting for pedestrians
				mLastVehicleStopper = vehicle;
				
				if (mLastVehicleStopper instanceof VehicleNode) {
					alignConnections((VehicleNode) mLastVehicleStopper);
				}
			}
	
			// to let the passenger in, the vehicle must be complete still
			mPedestriansCanBoard = vehicle.getSpeed() < 8f;
	
			// Doors follow the boarding flag: below speed 8 they are opened for the platform side,
			// otherwise the two arguments are swapped.
			if (vehicle instanceof StoppableVehicle) {
				if (mPedestriansCanBoard) {
					// enable doors
					((StoppableVehicle) vehicle).setIndicators(!mPlatformRight, mPlatformRight);
				} else {
					// disable doors
					((StoppableVehicle) vehicle).setIndicators(mPlatformRight, !mPlatformRight);
				}
			}
			
			// Between the two thresholds a vehicle is held but refused boarding; at speed 9, for
			// example, pedestrians are kept back, and only above 10 is the vehicle released and
			// recorded as the passer.
			if (vehicle.getSpeed() > 10f) {
				// vehicle has started, let it go
				mLastVehiclePasser = vehicle;
				vehicle.clearWaiting();
			}
		}
		
		@Override
		public void onPassed(Vehicle vehicle) {
			// A passed vehicle becomes the passer so it is not stopped again, and its doors get
			// setDoorsOpen(false, false).
			if (vehicle.isTracked()) {
				mLastVehiclePasser = vehicle;
				
				if (mLastVehiclePasser instanceof VehicleNode) {
					onVehicleStopped((VehicleNode) vehicle);
				}
				
				if (vehicle instanceof StoppableVehicle) {
					// disable doors
					((StoppableVehicle) vehicle).setIndicators(false, false);
				}
			}
		}

		@Override public void onRemoved(Vehicle vehicle) {}
	};
	
	/**
	 * Inject this to waiting points to stop pedestrians from trying to board
	 * until there is a proper vehicle ready. Vehicle is not ready until doors are open.
	 */
	private final ObjectListener mPedestrianWaitInjector = new ObjectListener() {
		@Override public boolean blocksSpawning() { return false; }
		@Override public boolean isExclusive() { return false; }
		@Override public boolean isBlocking() { return false; }
		
		@Override
		public boolean shouldStop(Vehicle vehicle) {
			// Only pedestrians whose route is boarding are held at the waiting point; others on
			// the same path keep walking.
			return !mPedestriansCanBoard && vehicle.getRoute().isBoarding();
		}

		@Override public void onPassed(Vehicle vehicle) { }
		@Override public void onWaiting(Vehicle vehicle) { }
		@Override public void onRemoved(Vehicle vehicle) { }
	};
	
	/**
	 * Prevent pedestrians from spawning randomly over the last pull of pavement
	 * when the vehicles are still in the way. Vehicle is not ready until doors are open.
	 */
	private final ObjectListener mPedestrianSpawnInjector = new ObjectListener() {
		// Spawning on the boarding points is blocked for as long as no vehicle is ready to take
		// passengers.
		@Override public boolean blocksSpawning() { return !mPedestriansCanBoard; }
		@Override public boolean isExclusive() { return false; }
		@Override public boolean isBlocking() { return false; }
		
		@Override public boolean shouldStop(Vehicle vehicle) { return false; }
		@Override public void onPassed(Vehicle vehicle) { }
		@Override public void onWaiting(Vehicle vehicle) { }
		@Override public void onRemoved(Vehicle vehicle) { }
	};

	@Override
	public com.badlogic.gdx.graphics.g2d.TextureRegion getSprite() {
		return Assets.getInstance().platformRegion;
	}

	@Override
	public void reset(boolean fullReset) {
		super.reset(fullReset);
		
		// Forgetting both vehicles lets the next arrival be stopped and aligned as new; boarding
		// stays disallowed until a vehicle slows below 8.
		mLastVehiclePasser = null;
		mLastVehicleStopper = null;
		mPedestriansCanBoard = false;
	}

	@Override
	public void collectGeometry(GameContext context, List<RoadNode> outSpawningNodes, List<RoadElement> outSpawningLanes) {
		super.collectGeometry(context, outSpawningNodes, outSpawningLanes);

		// Without an attached segment, or without a pedestrian path sharing it, nothing is built
		// and the connectors keep their earlier wiring.
		if (getSegment() == null) {
			return;
		}
		
		int rank = getSegment().getRank();
		RoadElement roadElement;

		// The platform side follows the traffic side: with right-hand traffic the shared road is
		// found with findSharedRoadAtEnd, otherwise with findSharedRoad.
		mPlatformRight = context.getMapSettings().isRightHandTraffic();
		
		if (context.getMapSettings().isRightHandTraffic()) {
			roadElement = RoadCurves.findSharedRoadAtEnd(getSegment());
		} else {
			roadElement = RoadCurves.findSharedRoad(getSegment());
		}

		if ((roadElement == null) || (roadElement.getNetwork() != RoadElementType.PEDESTRIAN_PATH)) {
			return;
		}
	
		RoadElement platform = roadElement.getChild();
		
		if (getSegment() instanceof LaneElement) {
			((LaneElement) getSegment()).setCrosswalk(true, mPlatformRight);
		}
		
		//
		// Create road layout
		//
		
		float half = getSegment().getLength() / 2f;
		
		// The stop node sits around the lane's middle; a length of 300 gives half 150 and
		// distances 250 and 50, while a length of 100 gives 150 and the clamped 10.
		mVehicleStop = RoadCurves.splitRoadAtDistance(getSegment(), half + 100f, Math.max(half - 100f, 10f));
		mVehicleStop.setBehaviourInjector(mVehicleNodeInjector);
		mVehicleStop.setMajorNode(true);

		// Reset previous connections
		for (int i = 0; i < mEnterConnections.length; i++) {
			// Releasing the nodes first lets each call rebuild the connectors; every connector
			// also takes the lane's rank.
			RoadElement connector = mEnterConnections[i];
			connector.setRank(rank);
			connector.releaseNodes();
		}
		
		for (int i = 0; i < mLeaveConnections.length; i++) {
			RoadElement connector = mLeaveConnections[i];
			connector.setRank(rank);
			connector.releaseNodes();
		}
		
		// Init nice waiting point for pedestrians
		for (int i = 0; i < mPlatformWaitingPoints.length; i++) {
			Vector2 point = Geometry.TMP;
			// inc is 30 for point 0 and -50 for point 1. With half 150, point 0 is found from
			// distances 180 and 120, and point 1 from 100 and 200; both are clamped to at least
			// 10.
			float inc = 30 - i * (80);
			
			RoadCurves.getRoadPointAtDistance(
					platform.getMaster(),
					Math.max(half + inc, 10f),
					Math.max(half - inc, 10f),
					point
			);
			
			mPlatformWaitingPoints[i] = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(point.x, point.y);
			mPlatformWaitingPoints[i].setBehaviourInjector(mPedestrianWaitInjector);
			mPlatformWaitingPoints[i].setMajorNode(true);
		}
		
		//
		// Connect-em all
		//
		
		int index = 0;
		
		// ---- to "front" waiting point
		for (int i = 0; i < 2; i++, index++) {
			// Both waiting points are reached from the path's first node (indexes 0 and 1) and
			// from its last node (indexes 2 and 3), so pedestrians can arrive from either end.
			RoadElement connector = mEnterConnections[index];
			RoadNode entry = platform.getMaster().getFirstNode().getSimulationNode();
			RoadNode exit = mPlatformWaitingPoints[i];
			
			exit.setSegment(connector);
			RoadNode.linkNodes(entry, exit);
			connector.addNode(entry);
			connector.addNode(exit);
			
			RoadCurves.ensureMinNodes(connector);
		}
		
		// ---- to "rear" waiting point
		for (int i = 0; i < 2; i++, index++) {
			RoadElement connector = mEnterConnections[index];
			RoadNode entry = platform.getMaster().getLastNode().getSimulationNode();
			RoadNode exit = mPlatformWaitingPoints[i];
			
			exit.setSegment(connector);
			RoadNode.linkNodes(entry, exit);
			connector.addNode(entry);
			connector.addNode(exit);
			
			RoadCurves.ensureMinNodes(connector);
		}		
		
		// ---- platform block - pedestrian only
		{
			RoadNode prev = null;
			
			for (int i = 0; i < 4; i++, index++) {
				RoadElement pattern = mEnterConnections[index];
				RoadNode entry = mPlatformWaitingPoints[(int) Math.floor(i * .5f)];
				RoadNode exit = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(entry.x + 5f, entry.y + 5f);
				
				exit.setSegment(pattern);
				
				RoadNode.linkNodes(entry, exit);
				pattern.addNode(entry);
				pattern.addNode(exit);
				RoadCurves.ensureMinNodes(pattern);
				pattern.setSpeed(0);
				// Boarding nodes are spawning nodes and, when entering is enabled, entry nodes of
				// the context.
				outSpawningNodes.add(exit);
				
				if (mEnablePassengersEntering) {
					context.getEntryNodes().add(exit);
				}
				
				// Consecutive boarding nodes are chained by next and previous into one ordered row
				// of four.
				if (prev != null) {
					prev.setRightNode(exit);
					exit.setLeftNode(prev);
				}
				
				prev = exit;
			}
		}
		
		// leave connections are numbered from the start again
		index = 0;
		
		// ---- waiting point to "front"
		for (int i = 0; i < 2; i++, index++) {
			// Leave connectors 0-3 mirror enter connectors 0-3 in the opposite direction, from
			// each waiting point back to the path's first and last nodes.
			RoadElement connector = mLeaveConnections[index];
			RoadNode entry = mPlatformWaitingPoints[i];
			RoadNode exit = platform.getMaster().getFirstNode().getSimulationNode();
			
			entry.setSegment(connector);
			RoadNode.linkNodes(entry, exit);
			connector.addNode(entry);
			connector.addNode(exit);
			
			RoadCurves.ensureMinNodes(connector);
		}
		
		// ---- waiting point to "rear"
		for (int i = 0; i < 2; i++, index++) {
			RoadElement connector = mLeaveConnections[index];
			RoadNode entry = mPlatformWaitingPoints[i];
			RoadNode exit = platform.getMaster().getLastNode().getSimulationNode();
			
			entry.setSegment(connector);
			RoadNode.linkNodes(entry, exit);
			connector.addNode(entry);
			connector.addNode(exit);
			
			RoadCurves.ensureMinNodes(connector);
		}
		
		// ---- platform to waiting point and vehicle
		for (int i = 0; i < 4; i++, index++) {
			RoadElement pattern = mLeaveConnections[index];
			RoadNode source = mEnterConnections[index].getLastNode();
			RoadNode mid = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(source.x + 5f, source.y + 5f);
			RoadNode terminus = mPlatformWaitingPoints[(int) Math.floor(i * .5f)];
			
			mid.setSegment(pattern);
			
			pattern.addNode(source);
			pattern.addNode(mid);
			pattern.addNode(terminus);
			
			RoadNode.linkNodes(source, mid);
			RoadNode.linkNodes(mid, terminus);

			source.setSegment(pattern);
			source.setSpawnAll(false);
			// The source's first link becomes one-way with cost 20, its spawning is gated by
			// mPedestrianSpawnInjector, and it is an exit node only when exiting is enabled.
			source.getLinks()[0].setCost(20f);
			source.getLinks()[0].setOneWay(true);
			source.setBehaviourInjector(mPedestrianSpawnInjector);

			if (mEnablePassengersExiting) {
				context.getExitNodes().add(source);
			}
		}

		// Only the enter connectors are marked overridden, but all sixteen connectors are reported
		// as spawning lanes.
		for (int i = 0; i < mEnterConnections.length; i++) {
			mEnterConnections[i].setOverridden(true);
			outSpawningLanes.add(mEnterConnections[i]);			
		}
		
		for (int i = 0; i < mLeaveConnections.length; i++) {
			outSpawningLanes.add(mLeaveConnections[i]);			
		}
	}
	
	/**
	 * Moves the boarding ends of the connections to the door points of the stopped vehicle.
	 */
	private void alignConnections(VehicleNode vehicle) {
		Vector2 tmp = Geometry.TMP;
		RoadNode entry;
		RoadNode[] points = vehicle.updatePaths(mPlatformRight);
		
		// Walks boarding connectors 4-7; each one's second and last nodes are updated from one
		// door point of the vehicle, and the leave connector with the same index is updated from
		// the enter connector's second node.
		for (int i = 0, k = 4; i < CONNECTION_PAIRS; i++, k++) {
			RoadElement connector = mEnterConnections[k];
			RoadNode nearNode = connector.getNode(1);
			RoadNode endNode = connector.getLastNode();
			
			// Door points are taken from the end of the array backwards; with four door points, i
			// = 0..3 picks indexes 3, 2, 1 and 0.
			entry = points[points.length - 1 - Math.round(i / (float) CONNECTION_PAIRS * points.length)];
			
			endNode.set(entry);
			
			tmp.set(0, 12f);
			// A half turn (pi) is added when the platform is not on the right, so the 12-unit
			// offset used for the near node depends on the platform side.
			float angle = ((Vehicle) vehicle).getHeading() + (mPlatformRight ? 0 : 3.1415927F);
			
			tmp.rotateRad(angle);
			
			nearNode.set(entry).add(tmp);
			
			// Link the actual "contact" nodes where pedestrians will board
			mLeaveConnections[k].getNode(1).set(connector.getNode(1));
		}
	}

	@Override
	public void drawTops(com.badlogic.gdx.graphics.g2d.Batch batch, float now, DrawContext context) {
		// Only the icon is drawn, and only when it is not hidden; the other draw methods and
		// update are empty.
		if (!isPlaying()) {
			drawHighlight2(context);
		}
	}

	@Override
	public void save(DataWriter args) {
		// The flags are stored under en and ex with default true, and loadState reads the same
		// keys after the helper state.
		mSegmentEffectHelper.save(args);
		
		args.putWithDefault("en", mEnablePassengersEntering, true);
		args.putWithDefault("ex", mEnablePassengersExiting, true);
		
		super.save(args);
	}

	@Override
	public void load(DataReader<Integer> list, DataWriter args) {
		mSegmentEffectHelper.load(args);

		mEnablePassengersEntering = args.getBoolean("en", true);
		mEnablePassengersExiting = args.getBoolean("ex", true);

		super.load(list, args);
	}

	@Override
	public void resolveReferences(DataReader<Integer> list) {
		mSegmentEffectHelper.resolve(list);
		
		super.resolveReferences(list);
	}
	

	@Override
	public void updateBounds() {
		super.updateBounds();
		
		mSegmentEffectHelper.fillPosition(this);
	}

	public RoadElement getSegment() {
		return mSegmentEffectHelper.getTarget();
	}
	
	@Override
	public void setNode(RoadElement segment) {
		mSegmentEffectHelper.setTarget(segment);
	}

	@Override
	public void onReset() {
		super.onReset();
		
		mSegmentEffectHelper.unlink();
	}

	/** The segment is let go of in onReset, so nothing is left to do here. */
	@Override
	public void onDetach() {
	}
	
	@Override
	public boolean canCollideWith(int segmentIndex) {
		return mSegmentEffectHelper.matchesIndex(segmentIndex);
	}
	
	public boolean isEnteringEnabled() {
		return mEnablePassengersEntering;
	}
	
	public void setEnteringEnabled(boolean mEnablePassengerEntering) {
		this.mEnablePassengersEntering = mEnablePassengerEntering;
	}

	public boolean isExitingEnabled() {
		return mEnablePassengersExiting;
	}
	
	public void setExitingEnabled(boolean mEnablePassengerExiting) {
		this.mEnablePassengersExiting = mEnablePassengerExiting;
	}

	@Override
	public void drawLayer(com.badlogic.gdx.graphics.g2d.Batch batch, float now, DrawContext context) {
	}

	@Override
	public void drawSides(com.badlogic.gdx.graphics.g2d.Batch batch, float now, DrawContext context) {
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void drawShadows(com.badlogic.gdx.graphics.g2d.Batch batch, float now, DrawContext context) {
	}
	
	@Override
	public void onCreated(OverlayBase overlayBase) {
		super.onCreated(overlayBase);

		// Beyond the base state, only the entering and exiting flags are copied, and only from
		// another PlatformSegment.
		if (overlayBase instanceof PlatformSegment) {
			PlatformSegment other = (PlatformSegment) overlayBase;
			
			setExitingEnabled(other.isExitingEnabled());
			setEnteringEnabled(other.isEnteringEnabled());
		}
	}
	
	public void updatePlatform() {
		if (getSegment() == null) {
			return;
		}
		
		Settings2 settings = Settings2.getInstance();
		RoadElement roadElement;
		// Repeats the start of initConnections with the global Settings instance instead of a
		// GameContext, updating the lane's platform side without rebuilding any connector.
		mPlatformRight = settings.isRightHandTraffic();
		
		if (mPlatformRight) {
			roadElement = RoadCurves.findSharedRoadAtEnd(getSegment());
		} else {
			roadElement = RoadCurves.findSharedRoad(getSegment());
		}

		if ((roadElement == null) || (roadElement.getNetwork() != RoadElementType.PEDESTRIAN_PATH)) {
			return;
		}
	
		RoadElement platform = roadElement.getChild();
		
		if (getSegment() instanceof LaneElement) {
			((LaneElement) getSegment()).setCrosswalk(true, mPlatformRight);
		}
	}
	
	private void onVehicleStopped(VehicleNode vehicle) {
	}
}
