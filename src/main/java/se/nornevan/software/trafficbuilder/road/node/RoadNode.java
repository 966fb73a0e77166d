/*
 * Represents a point in the road network that links to next and previous nodes, carries traffic
 * controls (light, stop, give-way, user stop) and spawns vehicles where a road starts. Links come
 * in pairs: linkNodes adds a NextLink on one node and a PrevLink on the other, and connectNodes
 * removes both, clearing the cached leftmost and rightmost links. Persistence takes two passes:
 * saveTo writes plain keys and ids, and readFrom reads them back as ids only. resolveLinks must
 * run afterwards to turn those ids into objects and to align spawn rates with the segment's
 * vehicle kinds. During simulation, pollSpawn, isClosedTo and the admit, release and remove calls
 * pass vehicle events to an optional behaviour injector.
 */
package se.nornevan.software.trafficbuilder.road.node;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.Linkable;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.world.Locatable;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.model.core.SceneObject;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.NextLink;
import se.nornevan.software.trafficbuilder.model.traffic.PasserLog;
import se.nornevan.software.trafficbuilder.roadelement.PrevLink;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.lane.Car;
import se.nornevan.software.trafficbuilder.model.traffic.simulation.start.StartInfo;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

public abstract class RoadNode extends SceneObject implements Locatable, Linkable {
	private static final long serialVersionUID = -8996348634181178311L;

	// ~~ Members
	protected final List<NextLink> mNextNodes = new ArrayList<NextLink>();
	protected final List<PrevLink> mPrevNodes = new ArrayList<PrevLink>();

	/**
	 * Weighted destinations for vehicles spawned here; stays null until ensureDestinations,
	 * setDestinations or a load with entries creates it.
	 */
	private List<Destination> mDestinations;

	/**
	 * Side neighbours; saveTo writes them only for major nodes and only when they are RoadNodes.
	 */
	private Marker mLeftNode;
	private Marker mRightNode;
	/**
	 * Ids read by readFrom and held until resolveLinks turns them into objects; -1 means none was
	 * saved.
	 */
	private int mSegmentId;
	private int mLeftNodeId;
	private int mRightNodeId;
	private boolean mCustomDestintions = false;

	private RoadElementType mSegmentType;
	protected RoadElement mSegment;
	/**
	 * Once resolveLinks has aligned them, holds one rate per lane vehicle kind of the segment;
	 * null means the node has never had rates.
	 */
	private SpawnRate[] mSpawnRates;
	/**
	 * Index where the next round-robin scan in pollSpawn starts; it may equal the array length,
	 * which the modulo there wraps back to 0.
	 */
	private int mSpawnRatePointer;

	private StartInfo mStartInfo;
	private int mId;

	private boolean mMajorNode;
	protected boolean mDrawHidden;

	private boolean mIsLight;
	private boolean mGiveWay;
	private boolean mStop;
	private boolean mUserStop;

	protected RoadNode mOriginalNode;
	protected RoadNode mSimulationNode;
	private int mLayer;
	/**
	 * Created on first use by admitVehicle and read by getLastPasser.
	 */
	private PasserLog mLastPasser;
	private PasserLog mLastPlannedArriver;
	/**
	 * Optional hook that is asked about blocking, give-way and stops, and is told about vehicles
	 * waiting, passing and being removed.
	 */
	private ObjectListener mBehaviourInjector;
	private boolean mSpawnLocked;
	/**
	 * mLight serves while the node is a light; mState is the fallback that getState creates on
	 * first use.
	 */
	private RoadSegmentState mLight;
	private RoadSegmentState mState;

	/**
	 * Cached results of updateMostNext; null marks them stale, and every link change resets them.
	 */
	private NextLink mNextMostLeft;
	private NextLink mNextMostRight;
	private PrevLink mPrevMostLeft;
	private PrevLink mPrevMostRight;


	/**
	 * A new node takes a fresh id from IdGenerator and starts with drawing of hidden parts turned
	 * on.
	 */
	public RoadNode(RoadElementType type) {
		super();
		mId = IdGenerator.nextId();
		mDrawHidden = true;
		mSegmentType = type;
	}


	@Override
	public void onUpdate() {
		refreshNeighbours();
	}


	@Override
	public float getX() {
		return x;
	}


	@Override
	public float getY() {
		return y;
	}


	public void refreshNeighbours() {
		// Runs from onUpdate, so each added next link also clears the caches of all nodes that
		// lead here.
		invalidateCache();
		for (int i = 0; i < mPrevNodes.size(); i++) {
			mPrevNodes.get(i).getNode().invalidateCache();
		}
	}


	@Override
	public int getId() {
		return mId;
	}


	@Override
	public void setId(int id) {
		this.mId = id;
	}


	public StartInfo getStartInfo() {
		return mStartInfo;
	}


	public void setStartInfo(StartInfo startInfo) {
		mStartInfo = startInfo;
	}


	private void addNextNode(RoadNode node) {
		// Clears only the next-link extremes; onUpdate then refreshes this node and its
		// predecessors. The matching PrevLink is added by linkNodes, so this is not meant to be
		// called alone.
		NextLink link = newNextLink();
		link.setNode(node);
		mNextNodes.add(link);
		mNextMostLeft = null;
		mNextMostRight = null;
		onUpdate();
	}


	protected NextLink newNextLink() {
		return new NextLink();
	}


	private void addPrevNode(RoadNode node) {
		// Unlike addNextNode, this triggers no onUpdate; linkNodes invalidates the upstream node's
		// cache instead.
		PrevLink link = newPrevLink();
		link.setNode(node);
		mPrevNodes.add(link);
		mPrevMostLeft = null;
		mPrevMostRight = null;
	}


	protected PrevLink newPrevLink() {
		return new PrevLink();
	}


	private void removePrevNode(RoadNode node) {
		removeLinksTo(mPrevNodes, node);
	}


	private void removeNextNode(RoadNode node) {
		removeLinksTo(mNextNodes, node);
	}


	private void removeLinksTo(List<? extends PrevLink> nodes, RoadNode node) {
		// Removes every link pointing at node, not just the first, and moves the index on only
		// when nothing was removed, so the entry that shifted into place is checked too.
		// mNextNodes can be passed here because NextLink is a PrevLink subtype, so all four cached
		// extremes are cleared whichever list changed.
		int i = 0;
		while (i < nodes.size()) {
			if (nodes.get(i).getNode() == node) {
				nodes.remove(i);
				mNextMostLeft = null;
				mNextMostRight = null;
				mPrevMostLeft = null;
				mPrevMostRight = null;
			} else {
				i++;
			}
		}
	}


	public int getNextCount() {
		return mNextNodes.size();
	}


	public int getPrevCount() {
		return mPrevNodes.size();
	}


	public int getLinkCount() {
		return getNextCount() + getPrevCount();
	}


	public int indexOfNextSegment(RoadElement segment) {
		// Compares segments by identity through each next node's getSegment; with next links on
		// segments A, B, B, asking for B gives 1.
		for (int index = 0; index < getNextCount(); index++) {
			if (mNextNodes.get(index).getNode().getSegment() == segment) {
				return index;
			}
		}
		return -1;
	}


	/** The links to the next nodes, in order. */
	public NextLink[] getLinks() {
		// toArray builds a new array, so changing the returned array leaves the links untouched.
		return mNextNodes.toArray(new NextLink[0]);
	}

	public NextLink getNextLink(int index) {
		return mNextNodes.get(index);
	}


	public PrevLink getPrevLink(int index) {
		return mPrevNodes.get(index);
	}


	// ~~ Custom Persister
	@Override
	public void saveTo(DataWriter writer) {
		// Type info
		if (mSegmentType != null) {
			mSegmentType.saveTo(writer);
		}

		// Location
		writer.put("x", getX());
		writer.put("y", getY());

		// Flags are written with false as their default, matching the defaults that readFrom
		// passes back.
		writer.putWithDefault("l", mIsLight, false);
		writer.putWithDefault("g", mGiveWay, false);
		writer.putWithDefault("st", mStop, false);
		writer.putWithDefault("us", mUserStop, false);
		writer.put("rl", mLayer);

		if (isMajorNode() && (mLeftNode instanceof RoadNode)) {
			writer.put("ln", ((RoadNode) mLeftNode).getId());
		}

		if (isMajorNode() && (mRightNode instanceof RoadNode)) {
			writer.put("rn", ((RoadNode) mRightNode).getId());
		}

		// Connections
		if (!mNextNodes.isEmpty()) {
			// The count comes first so that readFrom knows how many n and p keys to read; two next
			// links write nc=2, then n0 and n1 holding the node ids.
			writer.put("nc", mNextNodes.size());
			for (int index = 0; index < mNextNodes.size(); index++) {
				int id = mNextNodes.get(index).getNode().mId;
				writer.put("n" + index, id);
			}
		}

		if (!mPrevNodes.isEmpty()) {
			writer.put("pc", mPrevNodes.size());
			for (int index = 0; index < mPrevNodes.size(); index++) {
				int id = mPrevNodes.get(index).getNode().mId;
				writer.put("p" + index, id);
			}
		}

		// Vehicle traffic attributes
		if (mSegment != null) {
			writer.put("s", mSegment.getId());
		}
		writer.putWithDefault("m", mMajorNode, false);

		if (hasSpawning()) {
			// Spawning
			if (mSpawnRates != null) {
				// Only frequencies are stored; each rate's kind is restored from the segment in
				// resolveLinks.
				writer.put("sa", mSpawnRates.length);
				for (int index = 0; index < mSpawnRates.length; index++) {
					writer.put("st" + index, mSpawnRates[index].getFrequency());
				}
			}
		}

		if (isSpawnable()) {
			// Custom destinations
			if (mCustomDestintions) {
				if (mDestinations != null && !mDestinations.isEmpty()) {
					// The count includes destinations without a node, whose td keys are skipped,
					// so readFrom meets the default id -1 for them and drops them.
					writer.put("ta", mDestinations.size());
					for (int index = 0; index < mDestinations.size(); index++) {
						Destination link = mDestinations.get(index);
						if (link.getNode() != null) {
							writer.put("td" + index + "e", link.getNode().getId());
							writer.put("td" + index + "w", link.getWeight());
						}
					}
				}
				// cd is written only while it is true; readFrom falls back to the current field
				// value when the key is missing.
				writer.put("cd", mCustomDestintions);
			}
		}
	}


	@Override
	public void readFrom(DataReader<Integer> r, DataWriter data) {
		// Light Info
		setLightEnabled(data.getBoolean("l", false));
		setGiveWay(data.getBoolean("g", false));
		setStop(data.getBoolean("st", false));
		setUserStop(data.getBoolean("us", false));

		// Location
		set(data.getFloat("x", 0f), data.getFloat("y", 0f));
		// The layer keeps its current value when the key is absent.
		mLayer = data.getInt("rl", mLayer);

		// Connections
		int count = data.getInt("nc", 0);
		for (int i = 0; i < count; i++) {
			// A missing key leaves the id at -1, and resolveLinks still passes that id to the
			// reader.
			int id = data.getInt("n" + i, -1);
			NextLink link = newNextLink();
			link.setNodeId(id);
			mNextNodes.add(link);
		}
		count = data.getInt("pc", 0);
		for (int i = 0; i < count; i++) {
			int id = data.getInt("p" + i, -1);
			PrevLink link = newPrevLink();
			link.setNodeId(id);
			mPrevNodes.add(link);
		}

		mSegmentId = data.getInt("s", -1);
		mMajorNode = data.getBoolean("m", false);

		mLeftNodeId = data.getInt("ln", -1);
		mRightNodeId = data.getInt("rn", -1);

		// Spawn rates
		count = data.getInt("sa", 0);
		if (count > 0) {
			mSpawnRates = new SpawnRate[count];
			for (int index = 0; index < count; index++) {
				mSpawnRates[index] = new SpawnRate();
				// Only the frequency is known here; resolveLinks sets the kind from the segment.
				mSpawnRates[index].setFrequency(data.getFloatValue("st" + index));
			}
		}

		// Non-automatic destinations
		count = data.getInt("ta", 0);
		if (count > 0) {
			ensureDestinations();
			for (int index = 0; index < count; index++) {
				Destination link = new Destination();
				link.setNodeId(data.getInt("td" + index + "e", -1));
				link.setWeight(data.getFloat("td" + index + "w", 1.0f));
				// Entries whose node id was never written are dropped rather than kept unresolved.
				if (link.getNodeId() != -1) {
					mDestinations.add(link);
				}
			}
		}
		mCustomDestintions = data.getBoolean("cd", mCustomDestintions);
	}


	@Override
	public void resolveLinks(DataReader<Integer> r) {
		// Mem links
		for (int index = 0; index < mNextNodes.size(); index++) {
			NextLink link = mNextNodes.get(index);
			link.setNode((RoadNode) r.get(link.getNodeId()));
		}
		for (int index = 0; index < mPrevNodes.size(); index++) {
			PrevLink link = mPrevNodes.get(index);
			link.setNode((RoadNode) r.get(link.getNodeId()));
		}

		if (mSegmentId != -1) {
			mSegment = r.resolve(mSegmentId, RoadElement.class);

			if (mSpawnRates != null && mSegment != null) {
				// Align spawn rates with the segment's vehicle kinds
				VehicleKind[] kinds = mSegment.getLaneTypes();
				// Pads or trims the rates to exactly one per lane kind. With 2 saved rates and 4
				// kinds, rates 0 and 1 are kept and rates 2 and 3 are new; with 5 rates and 3
				// kinds, the last two are dropped.
				if (mSpawnRates.length < kinds.length) {
					SpawnRate[] alt = new SpawnRate[kinds.length];
					for (int index = 0; index < mSpawnRates.length; index++) {
						alt[index] = mSpawnRates[index];
					}
					for (int index = mSpawnRates.length; index < alt.length; index++) {
						alt[index] = new SpawnRate(kinds[index]);
					}
					mSpawnRates = alt;
				} else if (mSpawnRates.length > kinds.length) {
					SpawnRate[] alt = new SpawnRate[kinds.length];
					System.arraycopy(mSpawnRates, 0, alt, 0, kinds.length);
					mSpawnRates = alt;
				}

				// Update class info
				for (int index = 0; index < mSpawnRates.length; index++) {
					// Each rate takes its kind by index. Kinds that follow a track always use the
					// kind's own spawn rate, which overrides the saved frequency.
					mSpawnRates[index].setRate(kinds[index]);
					if (kinds[index].followsTrack()) {
						mSpawnRates[index].setFrequency(kinds[index].getSpawnRate());
					}
				}
			}
		}

		if (mLeftNodeId != -1) {
			mLeftNode = r.resolve(mLeftNodeId, RoadNode.class);
		}

		if (mRightNodeId != -1) {
			mRightNode = r.resolve(mRightNodeId, RoadNode.class);
		}

		// Destinations
		if (mDestinations != null) {
			for (int index = 0; index < mDestinations.size(); index++) {
				Destination link = mDestinations.get(index);
				link.setNode(r.resolve(link.getNodeId(), RoadNode.class));

				if (link.getNode() == null) {
					// Removing shifts later entries left, so the index steps back to check the
					// entry now at this position.
					mDestinations.remove(link);
					index--;
				}
			}
		}
	}


	/**
	 * @return true if this node cannot currently send out vehicles.
	 */
	public boolean isBlocked() {
		if (mSpawnLocked) {
			return true;
		} else {
			return (mBehaviourInjector != null && mBehaviourInjector.blocksSpawning());
		}
	}


	/**
	 * Advances the spawn timers and returns the kind of the next vehicle to spawn, else returns null.
	 */
	public VehicleKind pollSpawn(float dT) {
		if (mSpawnRates != null) {
			// Timers update at all times, regardless of block state
			for (int index = 0; index < mSpawnRates.length; index++) {
				mSpawnRates[index].update(dT);
			}

			if (isBlocked()) {
				return null;
			}

			// Scans round-robin from the pointer so that no kind is starved. With 3 rates and
			// pointer 2 the order is 2, 0, 1; if rate 0 fires, the pointer becomes 1 and the next
			// scan starts there. At most one vehicle kind is returned per call.
			for (int index = 0; index < mSpawnRates.length; index++) {
				final int pointer = (mSpawnRatePointer + index) % mSpawnRates.length;
				SpawnRate spawnRate = mSpawnRates[pointer];
				if (spawnRate.poll()) {
					mSpawnRatePointer = pointer + 1;
					return spawnRate.getRate();
				}
			}
		}
		return null;
	}


	public void setSegment(RoadElement currentSegment) {
		mSegment = currentSegment;
	}


	public RoadElement getSegment() {
		// Chooses by link shape. With no next links it borrows the first previous node's stored
		// segment, or returns null if the node has no links. With several next links, or no
		// segment stored here, it takes the first next node's stored segment. Only a node with one
		// next link and its own segment returns its own.
		if (getNextCount() == 0) {
			if (getPrevCount() > 0) {
				return getPrevLink(0).getNode().mSegment;
			} else {
				return null;
			}
		} else if (getNextCount() > 1 || mSegment == null) {
			return getNextLink(0).getNode().mSegment;
		} else {
			return mSegment;
		}
	}


	public void clearSegment(RoadElement segment) {
		// Does nothing unless this node holds exactly that segment; it then falls back to the
		// segment the first next node reports, or stays null when there are no next links.
		if (mSegment == segment) {
			mSegment = null;
			if (getNextCount() > 0) {
				mSegment = getNextLink(0).getNode().getSegment();
			}
		}
	}


	public boolean isMajorNode() {
		return mMajorNode;
	}


	public void setMajorNode(boolean majorNode) {
		mMajorNode = majorNode;
	}


	public void setSpawnAll(boolean b) {
		// When no rates exist, they are built from the segment's lane kinds, so getSegment must
		// return a segment in that case.
		if (mSpawnRates == null) {
			VehicleKind[] kinds = getSegment().getLaneTypes();
			mSpawnRates = new SpawnRate[kinds.length];
			for (int index = 0; index < mSpawnRates.length; index++) {
				mSpawnRates[index] = new SpawnRate(kinds[index]);
			}
		}

		for (int index = 0; index < mSpawnRates.length; index++) {
			mSpawnRates[index].setEnabled(b);
		}
	}


	public SpawnRate[] getSpawnRates() {
		return mSpawnRates;
	}


	public void setSpawnRates(SpawnRate[] spawnRates) {
		mSpawnRates = spawnRates;
	}


	public void resetSpawnRates() {
		if (mSpawnRates != null) {
			for (int index = 0; index < mSpawnRates.length; index++) {
				mSpawnRates[index].reset();
			}
		}
	}


	public boolean isSpawnable() {
		// A one-way node can spawn when nothing leads into it; a two-way node can spawn when it
		// has exactly one link in either direction.
		if (mSegmentType.isOneWay()) {
			return getPrevCount() == 0;
		} else {
			return getLinkCount() == 1;
		}
	}


	public boolean isTerminal() {
		// Mirrors isSpawnable: a one-way road ends where nothing leads on, and a two-way road ends
		// at a node with a single link.
		if (mSegmentType.isOneWay()) {
			return getNextCount() == 0;
		} else {
			return getLinkCount() == 1;
		}
	}


	public boolean isEndOfRoad() {
		return isTerminal();
	}


	public boolean hasSpawning() {
		return isSpawnable();
	}


	public void setDrawHidden(boolean b) {
		mDrawHidden = b;
	}


	public boolean isLight() {
		return mIsLight;
	}


	public void setLight(boolean b, RoadSegmentState light) {
		mIsLight = b;
		mLight = light;
	}


	public void setLightEnabled(boolean b) {
		mIsLight = b;
		// Turning the light off keeps the existing state object, so turning it on again reuses it.
		if (b && mLight == null) {
			mLight = createLight();
		}
	}


	public RoadSegmentState createLight() {
		RoadSegmentState light = new RoadSegmentState();
		light.setOwner(this);
		return light;
	}


	public void setGiveWay(boolean b) {
		mGiveWay = b;
	}


	public boolean mustGiveWay() {
		// Exclusivity from the injector counts as give-way even without a sign, unlike hasSign.
		return mGiveWay || (mBehaviourInjector != null && mBehaviourInjector.isExclusive());
	}


	public void setStop(boolean b) {
		mStop = b;
	}


	public boolean isStopped() {
		// A stop comes from a sign, the user, or the injector blocking.
		return mStop || mUserStop || (mBehaviourInjector != null && mBehaviourInjector.isBlocking());
	}


	public void setUserStop(boolean b) {
		mUserStop = b;
	}


	public boolean isUserStop() {
		return mUserStop;
	}


	/** True when a stop or give-way sign stands at this node. */
	public boolean hasSign() {
		return mStop || mGiveWay;
	}


	@Override
	public void update(float dT) {
	}


	/**
	 * The node's traffic state, which tracks the vehicle held here: its light where it has one,
	 * else a state of its own, made on first use.
	 */
	public RoadSegmentState getState() {
		if (isLight()) {
			return getLight();
		}
		if (mState == null) {
			mState = createLight();
		}
		return mState;
	}


	public RoadSegmentState getLight() {
		// Create the light lazily
		if (isLight() && mLight == null) {
			mLight = createLight();
		}
		return mLight;
	}


	public boolean isSegmentBoundary() {
		// True for a major node with outgoing links that either starts a road or sits where its
		// first incoming and first outgoing neighbours report segments of different priority
		// levels.
		if (isMajorNode() && getNextCount() != 0) {
			if (getPrevCount() == 0) {
				return true;
			}
			RoadElement unitA = getNextLink(0).getNode().getSegment();
			RoadElement unitB = getPrevLink(0).getNode().getSegment();
			if (unitA.getPriorityLevel() != unitB.getPriorityLevel()) {
				return true;
			}
		}
		return false;
	}


	public boolean isClosedTo(Vehicle vehicle) {
		// A stop from the injector closes the node whatever follows. After that, a waiting car is
		// not held here, and otherwise only a light that is currently stopping closes it.
		if (mBehaviourInjector != null && mBehaviourInjector.shouldStop(vehicle)) {
			return true;
		}

		if (vehicle instanceof Car && ((Car) vehicle).isWaiting()) {
			return false;
		}

		return isLight() && getLight().isStopping();
	}


	/**
	 * @return true if this node can hold/interact with passing vehicles
	 */
	public boolean isActive() {
		return isStopped() || mustGiveWay() || isLight();
	}


	public void setLeftNode(Marker left) {
		mLeftNode = left;
	}


	public Marker getLeftNode() {
		return mLeftNode;
	}


	public void setRightNode(Marker right) {
		mRightNode = right;
	}


	public Marker getRightNode() {
		return mRightNode;
	}


	public RoadElementType getSegmentType() {
		return mSegmentType;
	}


	public void assignVehicleToLane(Vehicle vehicle, RoadElement lefthand) {
		// Virtual vehicles reserve nothing. Only the first next link whose node is the lefthand
		// segment's node at index 1 is reserved.
		if (vehicle.isVirtual()) {
			return;
		}
		for (int index = 0; index < getNextCount(); index++) {
			NextLink nextLink = getNextLink(index);
			if (nextLink.getNode() == lefthand.getNode(1)) {
				nextLink.reserve(vehicle);
				break;
			}
		}
	}


	public void handOver(Vehicle replace, Vehicle with) {
		if (with.isVirtual()) {
			return;
		}
		// Unlike assignVehicleToLane, this does not stop at the first match: every link whose
		// vehicle signal is replace is reserved for with instead.
		for (int index = 0; index < getNextCount(); index++) {
			NextLink nextLink = getNextLink(index);
			if (nextLink.getVehicleSignal() == replace) {
				nextLink.reserve(with);
			}
		}
	}


	public RoadNode getSimulationNode() {
		return mSimulationNode;
	}


	public void setSimulationNode(RoadNode simulationNode) {
		mSimulationNode = simulationNode;
	}


	public RoadNode getOriginalNode() {
		// Without a stored original, the node counts as its own original.
		if (mOriginalNode == null) {
			return this;
		}
		return mOriginalNode;
	}


	public void setOriginalNode(RoadNode originalNode) {
		this.mOriginalNode = originalNode;
	}


	@Override
	public boolean isOnLayer(int layer) {
		return layer == mLayer;
	}


	public void setBehaviourInjector(ObjectListener injector) {
		mBehaviourInjector = injector;
	}


	public ObjectListener getBehaviourInjector() {
		return mBehaviourInjector;
	}


	public void releaseVehicle(Vehicle v) {
		if (mBehaviourInjector != null) {
			mBehaviourInjector.onWaiting(v);
		}
	}


	public void admitVehicle(Vehicle v) {
		// Only tracked vehicles at major nodes are logged; the injector is told of every passing
		// vehicle either way.
		if (isMajorNode() && v.isTracked()) {
			if (mLastPasser == null) {
				mLastPasser = new PasserLog();
			}
			mLastPasser.record(v, true);
		}
		if (mBehaviourInjector != null) {
			mBehaviourInjector.onPassed(v);
		}
	}


	public void removeVehicle(Vehicle v) {
		if (mBehaviourInjector != null) {
			mBehaviourInjector.onRemoved(v);
		}
	}


	@Override
	public int getLaneCount() {
		return 1;
	}


	public Vehicle getLastPasser() {
		if (mLastPasser != null && mLastPasser.hasRecord()) {
			return mLastPasser.getVehicle();
		}
		return null;
	}


	public void onStart() {

	}


	public void setSpawnLocked(boolean b) {
		mSpawnLocked = b;
	}


	public void ensureDestinations() {
		if (mDestinations == null) {
			mDestinations = new ArrayList<Destination>();
		}
	}


	public List<Destination> getDestinations() {
		return mDestinations;
	}


	public boolean isCustomDestinations() {
		return mCustomDestintions;
	}


	public void setCustomDestinations(boolean customDestinations) {
		mCustomDestintions = customDestinations;
	}


	public void setDestinations(List<Destination> destinations) {
		mDestinations = destinations;
		mCustomDestintions = true;
	}


	public float scaleByLane(float top, RoadElement segment) {
		return top;
	}


	public void drawNextLinks(TextureRegion batch, DrawContext context, RoadElement segment) {
	}


	public void drawNextLinksAt(TextureRegion batch, DrawContext context, RoadElement segment, float sa, float sb) {
	}


	public void drawBackground(DrawContext context, RoadElement unit) {
	}


	public void drawForeground(DrawContext context, RoadElement unit) {

	}


	public void drawConnect(DrawContext context, RoadElement segment) {

	}


	public void drawTrigger(DrawContext context, RoadElement mHighlight) {
	}


	public void drawRender(DrawContext context, RoadElement segment) {
	}


	public void drawFrame(DrawContext context, RoadElement segment) {

	}


	protected void invalidateCache() {
	}


	public float getBaseSpeed() {
		return 0;
	}


	public int getLayer() {
		return mLayer;
	}


	public void setLayer(int layer) {
		mLayer = layer;
	}


	public void unlinkAll() {
		// Each pass removes the last link through connectNodes, which strips both ends, so the
		// lists shrink until empty; previous links go first, then next links.
		while (!mPrevNodes.isEmpty()) {
			connectNodes(mPrevNodes.get(mPrevNodes.size() - 1).getNode(), this);
		}
		while (!mNextNodes.isEmpty()) {
			connectNodes(this, mNextNodes.get(mNextNodes.size() - 1).getNode());
		}
	}


	public void unlinkSides() {
		// Clears each neighbour's back-reference only while it still points at this node; this
		// node's own side fields are left unchanged.
		if ((mLeftNode instanceof RoadNode) && (((RoadNode) mLeftNode).mRightNode == this)) {
			((RoadNode) mLeftNode).mRightNode = null;
		}
		if ((mRightNode instanceof RoadNode) && (((RoadNode) mRightNode).mLeftNode == this)) {
			((RoadNode) mRightNode).mLeftNode = null;
		}
	}


	public NextLink getNextMostLeft() {
		if (mNextMostLeft == null) {
			updateMostNext();
		}
		return mNextMostLeft;
	}


	public NextLink getNextMostRight() {
		if (mNextMostRight == null) {
			updateMostNext();
		}
		return mNextMostRight;
	}


	private void updateMostNext() {
		// For each next link, measures the angle from this node to the last node of that link's
		// segment, relative to the node's own direction. The smallest angle gives the rightmost
		// link and the largest gives the leftmost; with angles -0.3, 0.1 and 0.5, the first link
		// is rightmost and the third leftmost. The first link always sets both, because the fields
		// start null. With no next links both stay null and are recomputed on each call.
		float rotation = RoadCurves.getNodeAngle(this);
		float minLeft = 0;
		float minRight = 0;
		for (int i = 0; i < getNextCount(); i++) {
			RoadNode node = getNextLink(i).getNode().getSegment().getLastNode();
			float angle = Geometry.angleDeltaRadians(Geometry.angleBetween(x, y, node.x, node.y), rotation);
			if (mNextMostRight == null || angle < minRight) {
				mNextMostRight = getNextLink(i);
				minRight = angle;
			}
			if (mNextMostLeft == null || angle > minLeft) {
				mNextMostLeft = getNextLink(i);
				minLeft = angle;
			}
		}
	}

	// ~~ Relationship methods

	public static void linkNodes(RoadNode a, RoadNode b) {
		// Adds both directions of a link, and does nothing if either node is null. Linking the
		// same pair twice adds a second pair of links, and connectNodes later removes both
		// together.
		if (a != null && b != null) {
			a.addNextNode(b);
			b.addPrevNode(a);
			a.invalidateCache();
		}
	}


	public static void connectNodes(RoadNode a, RoadNode b) {
		if (a != null && b != null) {
			// Removes every link from a to b on both ends; null nodes are ignored.
			a.removeNextNode(b);
			b.removePrevNode(a);
			a.invalidateCache();
		}
	}


	public static void transferSides(RoadNode prev, RoadNode next) {
		// Makes next the right-hand neighbour of prev and prev the left-hand neighbour of next. A
		// custom destination list moves over as the same list object: next is marked custom, and
		// prev is left with no list.
		prev.setRightNode(next);
		next.setLeftNode(prev);

		// Transfer custom destinations
		if (prev.isCustomDestinations()) {
			next.setDestinations(prev.mDestinations);
			prev.mDestinations = null;
		}
	}


	/** True once SimulationBuilder has finished building the network this entry node feeds. */
	private boolean mCompiled;

	public void setCompiled(boolean compiled) {
		mCompiled = compiled;
	}

	public boolean isCompiled() {
		return mCompiled;
	}
}
