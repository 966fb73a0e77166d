/*
 * Models a road as an ordered list of RoadNodes plus connectors to other roads, and keeps derived
 * data about it: a bounding box, each node's distance to the end, a rank taken from node layers,
 * and turnable and marked state taken from its connectors. Loading runs in two phases. load reads
 * the node ids into savedNodeIds, and refreshNodeFlags later resolves them through the reader and
 * fills the node list, so node-based methods must wait for the second phase. Lane enablement is a
 * boolean array parallel to getLaneTypes, saved only as the ids of the enabled kinds. refreshState
 * can cascade to neighbouring roads, and it notifies the change listener.
 */
package se.nornevan.software.trafficbuilder.road.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.ChangeListener;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.NextLink;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.draw.SceneElement;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.game.road.Crossing;

/**
 * A road made of an ordered list of {@link RoadNode}s.
 */
public abstract class RoadElement implements SceneElement {
	/**
	 * Taken from IdGenerator at construction. load does not change it; only setUniqueId replaces
	 * it.
	 */
	private int uniqueId = IdGenerator.nextId();
	private boolean blocked;
	private final List<Connector> links = new ArrayList<>();
	private RoadElementType network;
	private final List<RoadNode> nodes = new ArrayList<>();
	/**
	 * Holds the saved node ids between load and refreshNodeFlags, and is null afterwards.
	 */
	private int[] savedNodeIds;
	/**
	 * Created on the first addOccupant call; until then getOccupant returns null.
	 */
	private OccupancySlot occupancy;
	private boolean lamp = false;
	private int rank;
	private ChangeListener changeListener;
	/**
	 * Cached by getBoundingBox on first use. Editing nodes does not clear it, so computeBounds has
	 * to be called again after the nodes change.
	 */
	private BoundingBox boundingBox;
	protected RoadElement master, child;

	private boolean active = true;
	/** Distance from each node to the last node, filled by {@link #updateLengths()}. */
	private final List<Integer> cumulativeLengths = new ArrayList<>();
	private int laneCount = 1;
	private RoadElement previousRoad;		// The previous road element, if any
	private RoadElement nextRoad;			// The following road element, if any
	private int priorityLevel;
	private boolean reversed;
	private int width;
	private float startOffset;
	private float endOffset;
	private boolean overridden = false;
	private DensityMap rules;
	private float speed;
	private float accumulatedDistance = 0f;
	private int accumulatedCount = 0;
	/**
	 * Indexed the same way as getLaneTypes(). It is sized once in the constructor, so the length
	 * of the lane-type array must stay fixed.
	 */
	private final boolean[] enabledLanes;
	/** True once the rank has been set explicitly. */
	private boolean rankOverridden = false;
	private boolean turnable = false;
	private boolean permitted = true;
	private boolean marked = false;
	private boolean selected = false;
	
	public RoadElement(RoadElementType network) {
		this.network = network;
		// getLaneTypes is abstract and runs here, before the subclass's own field initialisers, so
		// it must not depend on them.
		this.enabledLanes = new boolean[getLaneTypes().length];
		// network must be non-null here, because resetSpeed reads its maximum target offset.
		resetSpeed();
	}
	
	public void computeBounds() {
		// With no nodes the box stays at the origin, sized width by width.
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		for (int i = 0; i < getNodeCount(); i++) {
			RoadNode n = getNode(i);
			if (i == 0) {
				// first node
				x1 = n.x;
				y1 = n.y;
				x2 = n.x;
				y2 = n.y;
			} else {
				// An else-if is enough here: x2 starts at the first node's x, so a new minimum can
				// never also be a new maximum.
				if (n.x < x1)
					x1 = n.x;
				else if (n.x > x2)
					x2 = n.x;
				if (n.y < y1)
					y1 = n.y;
				else if (n.y > y2)
					y2 = n.y;
					
			}
		}
		// The box is padded by half the width on each side, using integer division. For example,
		// nodes spanning x 10 to 50 with width 8 give a box x of 6 and a box width of 48.
		boundingBox = new BoundingBox(x1 - getWidth() / 2, y1 - getWidth() / 2, x2 - x1 + getWidth(), y2 - y1 + getWidth());
	}
	
	public BoundingBox getBoundingBox() {
		if (boundingBox == null)
			computeBounds();
		return boundingBox;
	}
	
	/**
	 * Resets the accumulated values and, unless the rank was set explicitly,
	 * derives the rank from the layers of the first and last node.
	 */
	public void computeRank() {
    	// The accumulated totals are cleared even when the rank was set explicitly.
    	accumulatedDistance = 0f;
		accumulatedCount = 0;
        if (rankOverridden)
        	// Respect the user setting over automatic calculations
        	return;
		// If both end nodes are on layer L, the rank is 2L. If the layers differ, it is 2 times
		// the lower layer plus 1. For example, layers 1 and 3 give 3, between the even ranks 2 and
		// 4.
		if (getFirstNode().getLayer() == getLastNode().getLayer())
			rank = 2 * getFirstNode().getLayer();
		else
			rank = 2 * Math.min(getFirstNode().getLayer(), getLastNode().getLayer()) + 1;
	}

	/**
	 * Links this road segment to another.
	 * @param link the link to add
	 */
	public void addLink(Connector link) {
		links.add(link);
	}
	
	/**
	 * Remove a link between this and another path.
	 * @param link the link to remove
	 */
	public void removeLink(Connector link) {
		links.remove(link);
	}
	
    /** Comparator used by {@link #sortLinks()} */
    @SuppressWarnings("rawtypes")
	public static final LinkOrderComparator LINK_ORDER = new LinkOrderComparator();

	/** Sorts the links with {@link #LINK_ORDER} for this segment. */
	@SuppressWarnings("unchecked")
	public void sortLinks() {
		// LINK_ORDER is one static instance that stores the segment, so sorts on different
		// segments must not run at the same time.
		LINK_ORDER.setSegment(this);
		Collections.sort(links, LINK_ORDER);
	}
	
	/**
	 * @return the links to other roads
	 */
	public List<Connector> getLinks() {
		return links;
	}

    public int getNodeCount() {
    	return nodes.size();
    }
    
    public RoadNode getNode(int node) {
    	return nodes.get(node);
    }
    
    public RoadNode getFirstNode() {
    	return nodes.get(0);
    }
    
    public RoadNode getLastNode() {
    	return nodes.get(nodes.size() - 1);
    }

    @Override
	public void save(DataWriter data) {
        // Keys used: v for active, nc for the node count, n0 and up for node ids, sa and ea for
        // the offsets, w for the width, a0 and up for enabled lane kind ids, ac for their count, b
        // for not permitted, and l for the lamp.
        if (network != null)
            network.saveTo(data);
		data.putWithDefault("v", active, true);
		data.put("nc", nodes.size());
		data.put("sa", startOffset);
		data.put("ea", endOffset);
		data.put("w", width);
		for (int n = 0; n < nodes.size(); n++)
			data.put("n" + n, nodes.get(n).getId());
		VehicleClass.VehicleKind[] v = getLaneTypes();
		int nActive = 0;
		for (int n = 0; n < enabledLanes.length; n++) {
			if (!enabledLanes[n])
				continue;
			// Only enabled lanes are written, under consecutive keys. For example, types [A, B, C]
			// with B and C enabled write a0 = id of B, a1 = id of C, and ac = 2.
			data.put("a" + nActive, v[n].getId());
			nActive++;
		}
		data.putWithDefault("ac", nActive, 1);
		// The inverted permission is written only for turnable roads; otherwise load keeps the
		// current permitted value.
		if (isTurnable())
			data.putWithDefault("b", !permitted, false);
		data.putWithDefault("l", lamp, false);
	}
    
    @SuppressWarnings("unchecked")
	@Override
	public void load(DataReader<Integer> reader, DataWriter data) {
		active = data.getBoolean("v", true);
		startOffset = data.getFloat("sa", startOffset);
		endOffset = data.getFloat("ea", endOffset);
		width = data.getInt("w", width);
		// Stored inverted under "b"; the default keeps the current permitted value.
		permitted = !data.getBoolean("b", !permitted);
		lamp = data.getBoolean("l", false);
		int nodeCount = data.getInt("nc", 0);
		savedNodeIds = new int[nodeCount];
		for (int n = 0; n < nodeCount; n++) {
			int id = data.getInt("n" + n, -1);
			savedNodeIds[n] = id;
		}
		// All lanes are cleared before the saved ones are applied. A missing ac defaults to 1, and
		// ids that fromId cannot map are skipped.
		Arrays.fill(enabledLanes, false);
		int activeCount = data.getInt("ac", 1);
		for (int n = 0; n < activeCount; n++) {
			VehicleClass.VehicleKind kind = VehicleClass.fromId(data.getInt("a" + n, -1));
			if (kind != null)
				setLaneEnabled(kind, true);
		}
    }
    
    @Override
    public void resolveReferences(DataReader<Integer> reader) {
        // Ids the reader cannot resolve are dropped, so the node list can end up shorter than the
        // saved count. Resolved nodes are appended to whatever list already exists.
        for (int n = 0; n < savedNodeIds.length; n++) {
    		RoadNode rn = reader.resolve(savedNodeIds[n], RoadNode.class);
    		if (rn == null)
    			continue;
        	nodes.add(rn);
        }
        // savedNodeIds is null afterwards, so this runs once per load.
        savedNodeIds = null;
        setLamp(lamp);
    }
    
    @Override
    public int getId() {
        return uniqueId;
    }
    
    @Override
    public void setId(int id) {
        uniqueId = id;
    }
	
	public void addNode(RoadNode node) {
        if (node != null)
            nodes.add(node);
	}
	
	public void insertNode(int i, RoadNode node) {
        if (node != null)
            nodes.add(i, node);
	}
	
	/**
	 * Removes the node at the given index from this road.
	 * @param i the index of the node to remove
	 */
	public void removeNode(int i) {
		nodes.remove(i);
	}
	
	public void releaseNodes() {
		// Only the nodes strictly between the first and the last are unlinked; all nodes are then
		// removed from the list.
		for (int i = 1; i < nodes.size() - 1; i++)
			nodes.get(i).unlinkAll();
		nodes.clear();
	}
	
	public int hasLampAtStart() {
	    // Returns 1 when the first node must give way or is stopped, and 0 otherwise.
	    if (getFirstNode() != null && (getFirstNode().mustGiveWay() || getFirstNode().isStopped()))
	        return 1;
	    return 0;
	}
	
    public void setReversed(boolean enable) {
        reversed = enable;
    }
    
    public boolean isReversed() {
        return reversed;
    }
    
    public void setOffsets(float startOffset, float endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
    
    /**
     * @return the start offset of this road
     */
    public float getStartOffset() {
        return startOffset;
    }
    
    /**
     * @return the end offset of this road
     */
    public float getEndOffset() {
        return endOffset;
    }
	
    public void setWidth(int width) {
    	this.width = width;
    }
    
    public int getWidth() {
        return width;
    }
    
    /**
     * @return the width, the same as {@link #getWidth()}
     */
    public int getWidthValue() {
    	return getWidth();
    }
    
    public RoadElementType getNetwork() {
    	return network;
    }
    
    /**
     * @return the length from the first node to the last node
     */
    public float getLength() {
        return getLengthAt(0);
    }
    
    /**
     * @param i the node index
     * @return the length from the given node index to the last node
     */
    public float getLengthAt(int i) {
    	// The cache is rebuilt only when its size differs from the node count. Moving nodes
    	// without changing their number leaves it stale until updateLengths is called.
    	if (cumulativeLengths.size() != getNodeCount())
    		updateLengths();
    	// A negative index gives 0, and an index past the end gives the last entry, which is
    	// always 0.
    	if (i < 0)
    	    return 0;
    	if (cumulativeLengths.isEmpty())
    		return 0;
    	if (i >= cumulativeLengths.size())
    		return cumulativeLengths.get(cumulativeLengths.size() - 1);
    	return cumulativeLengths.get(i);
    }
    
    /**
     * Recomputes the distance from each node to the last node.
     */
    public void updateLengths() {
    	// Resizes the list to the node count before filling it. At least one node is required,
    	// because the last index is set to 0.
    	while (cumulativeLengths.size() > getNodeCount())
    		cumulativeLengths.remove(cumulativeLengths.size() - 1);
        while (cumulativeLengths.size() < getNodeCount())
        	cumulativeLengths.add(0);
		// Accumulate from the last node backwards
        float distance = 0;
        cumulativeLengths.set(nodes.size() - 1, 0);
        for (int n = nodes.size() - 2; n >= 0; n--) {
        	// Distances are summed as floats and truncated only when stored, so rounding does not
        	// build up. For example, two steps of 2.6 from the end give 0, 2 and 5.
        	distance += nodes.get(n).dst(nodes.get(n + 1));
        	cumulativeLengths.set(n, (int) distance);
        }
    }

    /**
     * Sets the number of lanes on this segment.
     * @param value the value to set
     */
    public void setLaneCount(int value) {
        laneCount = value;
    }
    
    public int getLaneCount() {
        return laneCount;
    }
    
    public RoadElement getPreviousRoad() {
    	return previousRoad;
    }

    public void setPreviousRoad(RoadElement previousRoad) {
    	this.previousRoad = previousRoad;
    }

    public RoadElement getNextRoad() {
    	return nextRoad;
    }

    public void setNextRoad(RoadElement nextRoad) {
    	this.nextRoad = nextRoad;
    }
    
    public int getPriorityLevel() {
    	return priorityLevel;
    }
    
    public void setPriorityLevel(int priorityLevel) {
    	this.priorityLevel = priorityLevel;
    }
    
    public void setActive(boolean active) {
    	this.active = active;
    }
    
    public boolean isActive() {
        return active;
    }
    
    /**
     * Returns this road when no master is set, so the result is never null.
     */
    public RoadElement getMaster() {
        if (master != null)
            return master;
        return this;
    }

    public void setMaster(RoadElement master) {
        this.master = master;
    }

    public RoadElement getChild() {
        return child;
    }

    public void setChild(RoadElement child) {
        this.child = child;
    }

    public boolean isOverridden() {
        return overridden;
    }

    public void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }
    
    public DensityMap getRules() {
    	return rules;
    }
    
    /**
     * Gives the road a routing table of its own with one value for every destination and kind; 0
     * routes no new traffic over it. The table it had is left unchanged, for setRules to put back.
     */
    public void setDensity(int density) {
    	if (rules != null) {
    		rules = new DensityMap(rules, density);
    	}
    }

    public void setRules(DensityMap rules) {
    	this.rules = rules;
    }
    
    public boolean isTurnable() {
    	return turnable;
    }
    
    public void setTurnable(boolean turnable) {
    	this.turnable = turnable;
    }
    
    public boolean canTurn() {
    	// Turning needs all three: turnable as computed by refreshState, permitted as loaded or
    	// set, and not blocked.
    	return turnable && permitted && !blocked;
    }
    
    public void setPermitted(boolean permitted) {
    	this.permitted = permitted;
    }
    
    /** Whether the editor has blocked this road: the inverted permission, saved under "b". */
    public boolean isBlocking() {
    	return !permitted;
    }
    
    public void setBlocking(boolean blocking) {
    	this.permitted = !blocking;
    }
    
    /**
     * Recomputes the turnable and marked state from the links.
     * @param propagate if the state should also be refreshed on the adjacent and linked segments
     */
    public void refreshState(boolean propagate) {
    	boolean turnable = false;
    	for (int n = 0; n < getLinks().size(); n++) {
    		Connector l = getLinks().get(n);
    		// The road is turnable if at least one connector is open and neither this road nor the
    		// road on its other side is reversed.
    		if (l.isCrashedFlag() || isReversed() || l.getOther(this).isReversed())
    			continue;
    		turnable = true;
    		break;
    	}
    	// Marked means the road has connectors but none of them is usable; a road with no
    	// connectors is neither marked nor turnable.
    	setMarked(!getLinks().isEmpty() && !turnable);
    	setTurnable(turnable);
    	refreshConnections();
    	// Neighbours are refreshed with propagate false, so the cascade goes one level deep and
    	// never comes back here. It reaches the roads at the left and right nodes of both ends,
    	// each connected road along with the roads feeding its first node, and the roads feeding
    	// this road's first node.
    	if (propagate) {
	    	refreshAdjacent(getFirstNode().getLeftNode());
	    	refreshAdjacent(getFirstNode().getRightNode());
	    	refreshAdjacent(getLastNode().getLeftNode());
	    	refreshAdjacent(getLastNode().getRightNode());
	    	for (int i = 0; i < getLinks().size(); i++) {
	    		RoadElement e = getLinks().get(i).getOther(this);
	    		e.refreshState(false);
	    		for (int j = 0; j < e.getFirstNode().getPrevCount(); j++)
	    			e.getFirstNode().getPrevLink(j).getNode().getSegment().refreshState(false);
	    	}
	    	for (int i = 0; i < getFirstNode().getPrevCount(); i++)
	    		getFirstNode().getPrevLink(i).getNode().getSegment().refreshState(false);
    	}
    	// The listener fires on every refresh, including the non-propagating ones that neighbours
    	// trigger.
    	if (changeListener != null)
    		changeListener.setNode(this);
    }
    
    /**
     * Subclasses can override this to perform custom checks for turnable status
     */
    protected void refreshConnections() {
    	// No op
    }

    private void refreshAdjacent(Marker m) {
    	// Markers that are not RoadNodes, including null, are ignored.
    	if (m instanceof RoadNode) {
	    	RoadNode rn = (RoadNode) m;
    		for (int i = 0; i < rn.getPrevCount(); i++) {
    			RoadElement pe = rn.getPrevLink(i).getNode().getSegment();
    			pe.refreshState(false);
    		}
    		for (int i = 0; i < rn.getNextCount(); i++) {
    			RoadElement pe = rn.getNextLink(i).getNode().getSegment();
    			pe.refreshState(false);
    		}
    	}
    	
    }
    
    public void setEnabledLanes(boolean[] value) {
    	// Copies element by element so the internal array is kept as the same object; value must
    	// be at least as long as it.
    	for (int n = 0; n < enabledLanes.length; n++)
    		enabledLanes[n] = value[n];
    }
    
	public boolean[] getEnabledLanes() {
    	// Returns the live array, so writes through it change this road.
    	return enabledLanes;
    }
	
    public void setLaneEnabled(VehicleClass.VehicleKind t, boolean value) {
    	VehicleClass.VehicleKind[] v = getLaneTypes();
    	for (int n = 0; n < v.length; n++) {
    		if (v[n] != t)
    			continue;
    		enabledLanes[n] = value;
    		break;
    	}
    }
    
    public void setLaneEnabledById(int t, boolean value) {
    	VehicleClass.VehicleKind[] v = getLaneTypes();
    	for (int n = 0; n < v.length; n++) {
    		if (v[n].getId() != t)
    			continue;
    		enabledLanes[n] = value;
    		break;
    	}
    }
    
    public boolean isLaneEnabled(VehicleClass.VehicleKind t) {
    	VehicleClass.VehicleKind[] v = getLaneTypes();
    	// Service vehicles have no lane type of their own. Their answer is the flag of the first
    	// normal-traffic or bus lane type found.
    	if (t == VehicleClass.VehicleKind.SERVICE_VEHICLES) {
	    	for (int n = 0; n < v.length; n++) {
	    		if (v[n] == VehicleClass.VehicleKind.NORMAL_TRAFFIC || v[n] == VehicleClass.VehicleKind.BUS)
	    			return enabledLanes[n];
	    	}
    	} else {
	    	for (int n = 0; n < v.length; n++) {
	    		if (v[n] == t)
	    			return enabledLanes[n];
	    	}
    	}
    	// False when the kind is not among this road's lane types.
    	return false;
    }
    
    public abstract VehicleClass.VehicleKind[] getLaneTypes();
    
    /**
     * @return the speed value of this road segment
     */
    public float getSpeed() {
    	return speed;
    }

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public void resetSpeed() {
		speed = network.getMaxTargetOffset();
	}
	
	public float getAccumulatedDistance() {
		return accumulatedDistance;
	}

	public void addAccumulated(float distance, int count) {
		this.accumulatedDistance += distance;
		this.accumulatedCount += count;
	}	
	
	public int getAccumulatedCount() {
		return accumulatedCount;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public void addOccupant(Vehicle vehicle) {
		if (occupancy == null)
			occupancy = new OccupancySlot();
		// Keeps the vehicle whose position plus length is greatest. A new vehicle replaces the
		// current one only if it reaches strictly further; for example, a current 10+4 against a
		// new 12+3 is replaced, since 15 > 14.
		if (!occupancy.isValid() || occupancy.getVehicle().getTravelled() + occupancy.getVehicle().getLength() < vehicle.getTravelled() + vehicle.getLength())
			occupancy.set(vehicle, false);
	}
	
	public void setRank(int rank) {
		this.rank = rank;
		// Marks the rank as explicit, so later computeRank calls leave it alone.
		rankOverridden = true;
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setSelected(boolean value) {
		this.selected = value;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setMarked(boolean marked) {
		this.marked = marked;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public Vehicle getOccupant() {
		if (occupancy == null || !occupancy.isValid())
			return null;
		return occupancy.getVehicle();
	}
	
	public void setChangeListener(ChangeListener l) {
		this.changeListener = l;
		// Setting a listener runs an immediate non-propagating refresh, which notifies the new
		// listener once.
		refreshState(false);
	}
	
	public ChangeListener getChangeListener() {
		return changeListener;
	}
	
	public boolean isLamp() {
		return lamp;
	}
	
	public void setLamp(boolean value) {
		this.lamp = value;
	}
	
	public boolean isStartConnected() {
		// Both checks use the first node: the start check takes its leftmost next link and the end
		// check its rightmost. Each is true when that link stays on this road.
		NextLink nl = getFirstNode().getNextMostLeft();
		return nl != null && nl.getNode().getSegment() == this;
	}
	
	public boolean isEndConnected() {
		NextLink nl = getFirstNode().getNextMostRight();
		return nl != null && nl.getNode().getSegment() == this;
	}
	
    public void copyStateFrom(RoadElement e) {
    	this.permitted = e.permitted;
        this.active = e.active;
    	VehicleClass.VehicleKind[] v = getLaneTypes();
    	// Lane flags are matched by index, so e's lane array must be at least as long as this one.
    	if (v != null)
	    	for (int n = 0; n < v.length; n++)
	    		this.enabledLanes[n] = e.enabledLanes[n];
    }
    
    public boolean isPreviewable() {
    	return false;
    }
    
    public boolean hasExtraNodes() {
        return false;
    }
    
    public boolean hasConnections() {
        return false;
    }
    
    public void drawBackground(com.badlogic.gdx.graphics.g2d.TextureRegion g, DrawContext gc) {
    }

    public void drawHighlight(com.badlogic.gdx.graphics.g2d.TextureRegion g, DrawContext context, float x, float y) {
    }
    
	public void onEvent(GameContext gc) {
	}

	public void onUpdate(DrawContext gc) {
	}
	
	public RoadSegmentState getAnchor() {
		return null;
	}
	
	public void onFrame(DrawContext gc) {
	}
	
	public void onRender(DrawContext gc) {
	}
	
	public void onEnter(DrawContext gc) {
	}
	
	public void onExit(DrawContext gc) {
	}
	
	public void onConnect(DrawContext gc) {
	}
	
	public void onDisconnect(DrawContext gc) {
	}
	
	public void onTrigger(DrawContext gc) {
	}

    public int getMaxConnections() {
        return Integer.MAX_VALUE;
    }

	// ~~ Compiled simulation state, filled by SimulationBuilder

	/** The simulation element built for this editor road; null until the network is built. */
	private RoadElement simElement;
	/** The editor road a derived simulation element was built from; null for editor roads. */
	private RoadElement source;
	/** The simulation elements running beside this one on the left and right, when both link back. */
	private RoadElement nextLeft, nextRight;
	private int chunks = 1;
	private int connections;
	private boolean split, merge, entryRamp, exitRamp;
	private boolean reachable;
	/** Runtime switch of the simulation; unlike active it is never saved. */
	private boolean enabled = true;
	private boolean editable = true;
	/** Crossings with roads this one meets without being linked, rebuilt with the network. */
	private final List<Crossing> intersections = new ArrayList<>();
	/** Node angles given by setEndAngles; NaN means they are taken from the nodes. */
	private float startAngle = Float.NaN, endAngle = Float.NaN;

	/**
	 * The element the simulation drives on for this road: the one set by setSimElement, or this
	 * road itself when none was built for it (simulation elements are their own).
	 */
	public RoadElement getSimElement() {
		return simElement != null ? simElement : this;
	}

	public void setSimElement(RoadElement simElement) {
		this.simElement = simElement;
	}

	public RoadElement getSource() {
		return source;
	}

	/** Sets the editor road this element was derived from and, when given, links it back here. */
	public void setSource(RoadElement source) {
		this.source = source;
		if (source != null)
			source.setSimElement(this);
	}

	public RoadElement getNextLeft() {
		return nextLeft;
	}

	public void setNextLeft(RoadElement nextLeft) {
		this.nextLeft = nextLeft;
	}

	public RoadElement getNextRight() {
		return nextRight;
	}

	public void setNextRight(RoadElement nextRight) {
		this.nextRight = nextRight;
	}

	/** @return the number of equal chunks the road is cut into for lane changes, at least 1 */
	public int getChunks() {
		return chunks;
	}

	public void setChunks(int chunks) {
		this.chunks = Math.max(1, chunks);
	}

	public int getConnections() {
		return connections;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public boolean isEntryRamp() {
		return entryRamp;
	}

	public void setEntryRamp(boolean entryRamp) {
		this.entryRamp = entryRamp;
	}

	public boolean isExitRamp() {
		return exitRamp;
	}

	public void setExitRamp(boolean exitRamp) {
		this.exitRamp = exitRamp;
	}

	public boolean isReachable() {
		return reachable;
	}

	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEditable() {
		return editable;
	}

	/** Simulation-only elements are made non-editable, so the editor leaves them alone. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return the live list of crossings found for this road by RoadCurves.intersect */
	public List<Crossing> getIntersections() {
		return intersections;
	}

	/**
	 * Readies a compiled element once all crossings are known: refreshes the cached lengths and
	 * bounds, orders the links and counts the crossings and links as its connections.
	 */
	public void prepare() {
		if (getNodeCount() == 0)
			return;
		updateLengths();
		computeBounds();
		sortLinks();
		connections = intersections.size() + links.size();
	}

	/**
	 * Clears what a run of the simulation left on this element: its occupant and the accumulated
	 * reservations. Settings such as blocked stay.
	 */
	public void reset() {
		if (occupancy != null)
			occupancy.set(null, false);
		accumulatedDistance = 0f;
		accumulatedCount = 0;
	}

	/**
	 * Vehicles side by side on this element can hit each other only where paths meet: on a merge
	 * or where the element crosses another road.
	 */
	public boolean allowsSideCollisions() {
		return merge || !intersections.isEmpty();
	}

	/** Drops the occupant when it is the given vehicle, which has come to the end of its way. */
	public void releaseFinished(Vehicle vehicle) {
		if (occupancy != null && occupancy.getVehicle() == vehicle)
			occupancy.set(null, false);
	}

	/** True for a lamp road whose first node has no traffic light yet. */
	public boolean needsTrafficLights() {
		return lamp && getNodeCount() > 0 && !getFirstNode().isLight();
	}

	/** Puts a traffic light on the first node and lists that node among the context's light nodes. */
	public void addTrafficLights(GameContext context) {
		RoadNode node = getFirstNode();
		node.setLight(true, node.createLight());
		if (!context.getTrafficLightNodes().contains(node))
			context.getTrafficLightNodes().add(node);
	}

	/**
	 * @return the number of vehicles the road holds, one per default spacing of its type, and at
	 * least one
	 */
	public int getCapacity() {
		float spacing = network.getDefaultSpacing();
		if (spacing <= 0)
			return 1;
		return Math.max(1, (int) (getLength() / spacing));
	}

	/** True when traffic enters the network here: the first node spawns vehicles. */
	public boolean isSource() {
		return getNodeCount() > 0 && getFirstNode().hasSpawning();
	}

	/** A rank above 0 puts the road above ground; odd ranks climb between two layers. */
	public boolean isElevated() {
		return rank > 0;
	}

	public boolean isBridge() {
		return rank > 0 && rank % 2 == 0;
	}

	public boolean isTunnel() {
		return rank < 0;
	}

	public boolean isRamp() {
		return rank % 2 != 0;
	}

	/**
	 * Fixes the direction at both ends, for roads whose nodes alone do not give it (a road of two
	 * nodes cut from a longer one).
	 */
	public void setEndAngles(float startAngle, float endAngle) {
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	/** @return the direction of travel at the first node, in radians */
	public float getStartAngle() {
		if (!Float.isNaN(startAngle))
			return startAngle;
		return RoadCurves.getNodeAngle(getFirstNode());
	}

	/** @return the direction of travel at the last node, in radians */
	public float getEndAngle() {
		if (!Float.isNaN(endAngle))
			return endAngle;
		return RoadCurves.getNodeAngle(getLastNode());
	}
	
	/**
	 * Orders connectors by descending {@link Connector#getArcLength(RoadElement)}
	 * for a given segment.
	 */
	public static class LinkOrderComparator implements Comparator<Object> {
        /** the segment the positions are taken on */
        private RoadElement segment;
        
        @Override
		public int compare(Object a, Object b) {
		    return compareLinks((Connector) a, (Connector) b);
		}
		
		/**
		 * @param segment the new segment to consider
		 */
		public void setSegment(RoadElement segment) {
		    this.segment = segment;
		}
		
        /**
         * @param a the first link to compare
         * @param b the second link to compare
         * @return the sort order, null links sort last
         */
        public int compareLinks(Connector a, Connector b) {
            if (a == null)
                return 1;
            if (b == null)
                return -1;
            // Higher positions sort first. For example, positions 5 and 2 give -(3) = -3, which
            // puts a before b. The difference is cast to int, so positions less than 1 apart
            // compare as equal.
            return (int) -(a.getArcLength(segment) - b.getArcLength(segment));
        }
	}

	/** The layer the road lies on: the layer of its first node, as the layer lists sort roads. */
	public int getLayer() {
		return getFirstNode().getLayer();
	}

	/**
	 * Makes the road run from first to last once the nodes of a merged road have moved in: the
	 * ends are put in place if they are not already, and the lengths, bounds and rank are worked
	 * out again for the new stretch.
	 */
	public void absorb(RoadNode first, RoadNode last) {
		if (getFirstNode() != first) {
			insertNode(0, first);
		}
		if (getLastNode() != last) {
			addNode(last);
		}
		updateLengths();
		computeBounds();
		computeRank();
	}

	/** The speed of this road in whole km/h; elements that carry a signed limit return that instead. */
	public int getSpeedLimit() {
		return (int) Math.round(se.nornevan.software.trafficbuilder.Units.toKmh(speed));
	}

	/** True for a lane an event lays for as long as it runs; scenarios leave such lanes alone. */
	private boolean temporary;

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	/**
	 * The lane style the element is drawn with. A plain element is drawn without one and ignores
	 * it; ColorModel and its subclasses keep theirs.
	 */
	public void setStyle(se.nornevan.software.trafficbuilder.core.colors.LaneColor style) {
	}
}
