/*
 * Bike path road element that picks what to draw on each render pass from its rank, the zoom level
 * and the state of its neighbours, and stores its lane colours and block count. updateState
 * inspects the paths sharing its start and end and sets the front and rear merge sprites, the
 * blocked flag and the surface colour. The on* draw methods then only read those fields.
 * setBlockCount turns the stored count into the marking sprite and its flag colour. load calls
 * setBlockCount, so those two follow the count after loading. Bikes are its only vehicle kind.
 */
package se.nornevan.software.trafficbuilder.vehicle.bike;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.CrosswalkModel;
import se.nornevan.software.trafficbuilder.road.node.MergeableNode;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class BikePathModel extends ColorModel implements CrosswalkModel, MergeableNode {
	/**
	 * Lane options that load resolves a saved lane-change id against, while the straight and off
	 * colours are resolved against all colours.
	 */
	public static final LaneRuleOption[] laneTypes = {DrawContext.LANE_COLOR_1, DrawContext.DEFAULT_LANE_COLOR, DrawContext.LANE_COLOR_3, DrawContext.LANE_COLOR_4, DrawContext.BUS_LANE_COLOR, DrawContext.LANE_COLOR_6, DrawContext.LANE_COLOR_7 };

	/**
	 * The only vehicle kind for this path; getVehicleTypes hands out this same array to every
	 * caller.
	 */
	private static final VehicleKind[] vehicleTypes = {VehicleKind.BIKE };

    /**
     * Optional surface colour override; when it is set, updateState uses it for currentLane
     * instead of the linked or unlinked colour.
     */
    private LaneRuleOption laneChange = null;

    private TextureRegion frontSprite;
    private TextureRegion rearSprite;
    /**
     * Set by updateState when a mergeable neighbour at the start has state 2; onConnect then
     * colours the front sprite with offLane instead of straightLane.
     */
    private boolean blocked;

    /**
     * Surface colour used by onExit; only updateState reassigns it.
     */
    private LaneRuleOption currentLane = DrawContext.LANE_COLOR_6;
    private LaneRuleOption straightLane = DrawContext.PrimaryColor;
    private LaneRuleOption offLane = DrawContext.SecondaryColor;

    /**
     * Marking style code; setBlockCount maps it to sprite and flagLane, and save writes it with 0
     * as the default.
     */
    private int blockCount = 0;

    public BikePathModel(RoadElementType type) {
    	super(type);
    	setWidth(18);
    }

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
    public int getWidthValue() {
		// Height is the width plus 6, for example 24 with the width of 18 set in the constructor.
		return this.getRank() < 0 ? getWidth() + 6 : getWidth() + 6;
	}

	/**
	 * Marking drawn when the rank equals the zoom level; these starting values match what
	 * setBlockCount gives for a count of 0.
	 */
	private TextureRegion sprite = Assets.getInstance().laneMarking;
    private LaneRuleOption flagLane = DrawContext.PrimaryColor;

    @Override
    public void onEnter(DrawContext context) {
        int zoom = Settings2.getInstance().getZoomLevel();
        if (this.getRank() == zoom) {
            context.setColor(this.flagLane);
            this.drawBackground(this.sprite, context);
        } else if (this.getRank() < zoom) {
            context.setTint(Assets.DIM_TINT);
            this.drawBackground(Assets.getInstance().laneMarking, context);
        } else {
            context.setColor(DrawContext.SHADOW);
            this.drawBackground(Assets.getInstance().raisedPathBase, context);
            context.setColor(DrawContext.ELEVATED);
            this.drawHighlight(Assets.getInstance().raisedPathTop, context, 0.0f, -1.5f);
        }
    }

    @Override
    public void onExit(DrawContext context) {
        context.setColor(this.currentLane);
        // A negative rank selects the pathSurfaceBelow sprite; rank 0 and up use pathSurface.
        if (this.getRank() < 0) {
            super.drawBackground(Assets.getInstance().pathSurfaceBelow, context);
        } else {
            super.drawBackground(Assets.getInstance().pathSurface, context);
        }
    }

	@Override
    public void onConnect(DrawContext context) {
        // Merge sprites are drawn only while active. The front one shows offLane when blocked and
        // straightLane otherwise, and the rear always shows offLane. The colour is reset
        // afterwards so later drawing is not tinted by it.
        if (this.isActive()) {
            if (this.frontSprite != null) {
                if (this.blocked) {
                    context.setColor(this.offLane);
                } else {
                    context.setColor(this.straightLane);
                }
                super.drawBackground(this.frontSprite, context);
            }
            if (this.rearSprite != null) {
                context.setColor(this.offLane);
                super.drawBackground(this.rearSprite, context);
            }
            context.resetColor();
        }
        // Only the element that its first node reports as that node's segment asks the node to
        // draw, so other elements sharing the node do not draw it again.
        if (this.getFirstNode().getSegment() == this) {
            this.getFirstNode().drawConnect(context, this);
        }
    }

	@Override
	public void onTrigger(DrawContext context) {
		// Ranks below -1 draw nothing on this pass; onRender gives them a dimmed marking instead.
		if (getRank() < -1) return;

		if (getChangeListener() != null) {
			getChangeListener().drawShadows(context.getBatch(), 1.0f, context);
		}
		
		if (this.getFirstNode().getSegment() == this) {
            this.getFirstNode().drawTrigger(context, null);
        }
	}
	
	@Override
	public void onRender(DrawContext context) {
		if (this.getRank() >= -1) {
			if (getChangeListener() != null) {
				getChangeListener().drawSides(context.getBatch(), 1.0f, context);
			}
            if (this.getFirstNode().getSegment() == this) {
                this.getFirstNode().drawRender(context, null);
            }
		}

		// Ranks below -1 skip the listener and node drawing above and only get the plain marking,
		// dimmed and offset by -2 on y.
		if (getRank() < -1) {
            context.setTint(Assets.DIM_TINT);
            this.drawHighlight(Assets.getInstance().laneMarking, context, 0.0f, -2.0f);
        }
	}
	
	@Override
	public void onFrame(DrawContext context) {
		// Same rank cut-off as onTrigger: nothing is drawn below -1.
		if (getRank() < -1) return;
		
		if (getChangeListener() != null) {
			getChangeListener().drawTops(context.getBatch(), 1.0f, context);
		}
		
		if (this.getFirstNode().getSegment() == this) {
            this.getFirstNode().drawFrame(context, null);
        }
	}
	
	@Override
    protected void onLinksChanged(int leftState, int rightState) {
		// Derived fields are cleared first, so a state that matches no branch leaves no stale
		// sprite or blocked flag.
		this.blocked = false;
        this.frontSprite = this.rearSprite = null;
        // Neighbours at the start or end that are not mergeable are treated as absent with state
        // 0, so they can produce no merge sprite.
        RoadElement leftRoad = RoadCurves.findSharedRoad(this);
        if (leftRoad != null && !(leftRoad instanceof MergeableNode)) {
            leftState = 0;
            leftRoad = null;
        }
        RoadElement rightRoad = RoadCurves.findSharedRoadAtEnd(this);
        if (rightRoad != null && !(rightRoad instanceof MergeableNode)) {
            rightState = 0;
            rightRoad = null;
        }
        Assets assets = Assets.getInstance();
        // For a non-turnable path with a mergeable start neighbour, state 2 marks the path
        // blocked. In that case the join is drawn only when the neighbour is the same class with a
        // lower order. State 1 draws the merge end. In every other case, state 1 draws the plain
        // path end.
        if (!this.isTurnable() && leftRoad != null) {
            if (leftState == 2) {
                this.frontSprite = leftRoad.getRank() < this.getRank() && leftRoad.getClass() == this.getClass() ? assets.mergeJoinFront : null;
                this.blocked = true;
            } else if (leftState == 1) {
                this.frontSprite = assets.mergeEndFront;
            }
        } else if (leftState == 1) {
            this.frontSprite = assets.pathEndFront;
        }
        // The rear join uses the same order and class test but needs state 2 and never sets
        // blocked.
        if (!this.isTurnable() && rightRoad != null && rightState == 2) {
            this.rearSprite = rightRoad.getRank() < this.getRank() && rightRoad.getClass() == this.getClass() ? assets.mergeJoinRear : null;
        }
        // Surface colour priority: the lane-change override first, then the unlinked colour when
        // there are no links, otherwise the linked colour.
        if (this.laneChange != null) {
            this.currentLane = this.laneChange;
        } else if (this.getLinks().isEmpty()) {
            this.currentLane = DrawContext.LANE_COLOR_6;
        } else {
            this.currentLane = DrawContext.DEFAULT_LANE_COLOR;
        }
	}

	@Override
	public VehicleKind[] getLaneTypes() {
		return vehicleTypes;
	}
	
	@Override
	public boolean isPreviewable() {
		return true;
	}
	
	@Override
	public boolean canTurn() {
		return true;
	}
	
	@Override
	public boolean hasConnections() {
		return true;
	}

	@Override
	public void setActive(boolean state) {
		// After the state change, every node gets onStart in index order.
		super.setActive(state);

		for (int i = 0; i < getNodeCount(); i++) {
			getNode(i).onStart();
		}
	}
	
	@Override
	public void save(DataWriter writer) {
		super.save(writer);
		writer.putWithDefault("smc", straightLane.getId(), PRIMARY_COLOR_ID);
        writer.putWithDefault("omc", offLane.getId(), SECONDARY_COLOR_ID);
        writer.putWithDefault("blc", blockCount, 0);
        // Only lc is written conditionally, so when lc is missing, load's default of -1 means no
        // lane change.
        if (laneChange != null) {
			writer.put("lc", laneChange.getId());
		}
	}

	@Override
	public void load(DataReader<Integer> dr, DataWriter writer) {
		super.load(dr, writer);
		int laneId = writer.getInt("lc", -1);
		// An lc of 0 or less, including the -1 default, leaves laneChange as it was.
		if (laneId > 0) {
			this.setLaneOverride((LaneColor) LaneColor.findById(laneTypes, laneId));
		}
		this.straightLane = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("smc", PRIMARY_COLOR_ID));
        this.offLane = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("omc", SECONDARY_COLOR_ID));
        // Going through setBlockCount rebuilds sprite and flagLane from the count, since neither
        // is saved.
        this.setBlendIndex(writer.getInt("blc", 0));
	}

	@Override
	public void resolveReferences(DataReader<Integer> dr) {
		super.resolveReferences(dr);
		getFirstNode().refreshNeighbours();
	}
	
	@Override
	public void setLaneOverride(LaneColor color) {
		// The argument must be a LaneRuleOption or null; any other LaneColor fails the cast.
		laneChange = (LaneRuleOption) color;
	}
	
	@Override
	public LaneColor getLaneOverride() {
		return laneChange;
	}
	
	@Override
	public void copyStateFrom(RoadElement orig) {
		super.copyStateFrom(orig);
		// Copies only from another bike path. currentLane, the merge sprites and blocked are not
		// copied, because only updateState sets them.
		if (orig instanceof BikePathModel) {
			BikePathModel other = (BikePathModel) orig;
			this.offLane = other.offLane;
			this.straightLane = other.straightLane;
			this.blockCount = other.blockCount;
			this.laneChange = other.laneChange;
			this.flagLane = other.flagLane;
			this.sprite = other.sprite;
		}
	}

    @Override
	public LaneRuleOption getMarkerColorEnd() {
		return offLane;
	}

	@Override
	public void setMarkerColorEnd(LaneRuleOption lane) {
		this.offLane = lane;
	}
	
	@Override
	public LaneRuleOption getMarkerColorStart() {
		return straightLane;
	}

	@Override
	public void setMarkerColorStart(LaneRuleOption lane) {
		this.straightLane = lane;
	}
	
	@Override
	public int getBlendIndex() {
		return this.blockCount;
	}

	@Override
	public void setBlendIndex(int count) {
		// The count is stored as given even when the switch falls to default, so save writes it
		// back unchanged. For example, 6 gives the dashed marking in SecondaryColor. A count of 0,
		// a negative count or one above 8 gives the plain marking in PrimaryColor.
		this.blockCount = count;
		switch (this.blockCount) {
		case 1:
			this.sprite = Assets.getInstance().laneMarking;
			flagLane = DrawContext.SecondaryColor;
			break;
		case 2:
			this.sprite = Assets.getInstance().laneMarkingNarrow;
			flagLane = DrawContext.PrimaryColor;
			break;
		case 3:
			this.sprite = Assets.getInstance().laneMarkingWide;
			flagLane = DrawContext.PrimaryColor;
			break;
		case 4:
			this.sprite = Assets.getInstance().laneMarkingDashed;
			flagLane = DrawContext.PrimaryColor;
			break;
		case 5:
			this.sprite = Assets.getInstance().laneMarkingDotted;
			flagLane = DrawContext.PrimaryColor;
			break;
		case 6:
			this.sprite = Assets.getInstance().laneMarkingDashed;
			flagLane = DrawContext.SecondaryColor;
			break;
		case 7:
			this.sprite = Assets.getInstance().laneMarkingDotted;
			flagLane = DrawContext.SecondaryColor;
			break;

		// Count 8 removes the marking sprite and keeps whatever flagLane was already set.
		case 8:
			this.sprite = null;
			break;

		default:
			this.sprite = Assets.getInstance().laneMarking;
			flagLane = DrawContext.PrimaryColor;
			break;
		}
	}
	
}
