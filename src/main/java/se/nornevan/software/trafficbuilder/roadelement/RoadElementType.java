/*
 * Catalogue of road element kinds, where each constant builds its own segment model, node
 * controller and icon, and carries fixed parameters from one of three constructors. The four
 * placeable kinds each map through getActualType to an _ACTUAL kind, which has no id or name key.
 * The traffic, track and bike _ACTUAL kinds can create nodes attached to a parent node, and those
 * nodes read the parent's signal state. Static helpers decide whether two kinds connect or link.
 * saveTo and readFrom persist a kind as its numeric id alone, resolved against a caller-supplied
 * list of legal kinds.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.road.node.DummyController;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.vehicle.bike.BikePathActualController;
import se.nornevan.software.trafficbuilder.vehicle.bike.BikePathActualModel;
import se.nornevan.software.trafficbuilder.vehicle.bike.BikePathController;
import se.nornevan.software.trafficbuilder.vehicle.bike.BikePathModel;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneController;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathActualController;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathBuilder;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathController;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.traffic.train.TrainCar;
import se.nornevan.software.trafficbuilder.traffic.train.TrainTrackActualController;
import se.nornevan.software.trafficbuilder.traffic.train.TrainTrackActualModel;
import se.nornevan.software.trafficbuilder.traffic.train.TrainTrackController;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataWriter;

/**
 * Constants fall into two groups by constructor. Those with a type id and name key (ids 1, 2, 6,
 * 7) are the ones getPlaceableTypes offers; the rest get id -1 and the "nodesc" key.
 */
public enum RoadElementType {
    /**
     * Eight-argument constructor: sort order 100, minimum control distance 50 and minimum distance
     * 50. Max target offset and priority tie breaker default to 0, and chunk size to -1.
     */
    TRAFFIC_LANE        ( 1, true,  true,  "trafficlanename",     "trafficlanedesc",     100,  50,  50 ) {
        @Override
        public RoadElement createSegment() {
            LaneElement laneElement = new LaneElement(this);
            // A new lane starts with normal traffic and service vehicles enabled.
            laneElement.setLaneEnabled(VehicleKind.NORMAL_TRAFFIC, true);
            laneElement.setLaneEnabled(VehicleKind.SERVICE_VEHICLES, true);
            return laneElement;
        }

        @Override
        public RoadNode createNode() {
            return new TrafficLaneController(this);
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().trafficLaneIcon;
        }

        @Override public RoadElementType getActualType() { return TRAFFIC_LANE_ACTUAL; }

        @Override public boolean matches(RoadElementType other) {
            return other == TRAFFIC_LANE;
        }

        // Only this kind and TRAIN_TRACK override the cell length; the value is 50 passed through
        // Units.toInternal and truncated to int.
        @Override
        public int getCellLength() {
            return (int) Units.toInternal(50.0);
        }

        // Only this kind and BIKE_PATH override the null default, with different option arrays.
        @Override
        public LaneRuleOption[] getAllowedVehicles() {
            return LaneElement.laneColors;
        }
    },

    /**
     * Four-argument constructor: one-way, max target offset 3.5, priority tie breaker 100, chunk
     * size 120. Id, sort order and both minimum distances are -1.
     */
    TRAFFIC_LANE_ACTUAL ( true,  3.5F, 100, 120 ) {
        @Override
        public RoadElement createSegment() {
            TrafficLaneActualModel model = new TrafficLaneActualModel(this);
            // Marked non-editable on creation, like the track and bike _ACTUAL segments;
            // PEDESTRIAN_PATH_ACTUAL does not do this.
            model.setEditable(false);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new TrafficLaneActualController(this);
        }

        // Returns an anonymous controller whose give-way, stop, light and user-stop queries read
        // the parent at call time, so the attached node follows the parent's signal state rather
        // than keeping its own. A null parent fails only when one of these queries runs.
        @Override
        public RoadNode createAttached(final RoadNode parent) {
            return new TrafficLaneActualController(this) {
                @Override
                public boolean mustGiveWay() {
                    return parent.mustGiveWay();
                }

                @Override
                public boolean isStopped() {
                    return parent.isStopped();
                }

                @Override
                public boolean isLight() {
                    return parent.isLight();
                }

                @Override
                public RoadSegmentState getLight() {
                    return parent.getLight();
                }

                @Override
                public boolean isUserStop() {
                    return parent.isUserStop();
                }
            };
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultElementIcon;
        }
    },

    /**
     * Two-way and not strict: sort order 75, with minimum control and plain distances of 20.
     */
    PEDESTRIAN_PATH     (   2, false, false, "pedestrianpathname",      "pedestrianpathdesc",      75, 20,  20 ) {
        @Override
        public RoadElement createSegment() {
            PedestrianPathDefinition model = new PedestrianPathDefinition(this);
            model.setLaneEnabled(VehicleKind.PEDESTRAIN, true);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new PedestrianPathController(this);
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().pedestrianPathIcon;
        }

        @Override
        public boolean matches(RoadElementType other) {
            return other == PEDESTRIAN_PATH;
        }

        @Override
        public RoadElementType getActualType() { return PEDESTRIAN_PATH_ACTUAL; }

        // Refuses its own type, so areLinkable(PEDESTRIAN_PATH, PEDESTRIAN_PATH) is false. A
        // pedestrian path and a traffic lane still link, because TRAFFIC_LANE keeps the default
        // true.
        @Override
        public boolean canLinkTo(RoadElementType other) {
            return other != this;
        }

        @Override
        public boolean isOneWay() { return false; }
    },

    /**
     * Two-way _ACTUAL kind: max target offset 10, tie breaker 150, chunk size -1.
     */
    PEDESTRIAN_PATH_ACTUAL(                  false,  10F, 150, -1 ) {
        @Override
        public RoadElement createSegment() {
            RoadElement model = new PedestrianPathBuilder(this);
            // Enables only the PEDESTRAIN vehicle kind, as the placeable pedestrian path does.
            model.setLaneEnabled(VehicleKind.PEDESTRAIN, true);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new PedestrianPathActualController(this);
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultElementIcon;
        }

        // Same self-exclusion as PEDESTRIAN_PATH, yet it still links to PEDESTRIAN_PATH because
        // they are different constants.
        @Override
        public boolean canLinkTo(RoadElementType other) {
            return other != this;
        }

        @Override
        public boolean isOneWay() { return false; }
    },

    /**
     * Strict and one-way like TRAFFIC_LANE: sort order 50, minimum distances 50.
     */
    TRAIN_TRACK         (   6,  true, true,  "traintrackname",          "traintrackdesc",          50, 50,  50 ) {
        @Override
        public RoadElement createSegment() {
            TrainCar trainCar = new TrainCar(this);
            // Track segments carry both train kinds, commuter and freight.
            trainCar.setLaneEnabled(VehicleKind.COMMUTER_TRAIN, true);
            trainCar.setLaneEnabled(VehicleKind.FREIGHT_TRAIN, true);
            return trainCar;
        }

        @Override
        public RoadNode createNode() {
            return new TrainTrackController(this);
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().trainTrackIcon;
        }

        @Override public RoadElementType getActualType() { return TRAIN_TRACK_ACTUAL; }

        // Cell length is 90 passed through Units.toInternal and truncated.
        @Override
        public int getCellLength() {
            return (int) Units.toInternal(90.0);
        }
    },

    /**
     * Max target offset 0, tie breaker 200, chunk size -1.
     */
    TRAIN_TRACK_ACTUAL  (                            true,   0F, 200, -1 ) {
        @Override
        public RoadElement createSegment() {
            TrainTrackActualModel model = new TrainTrackActualModel(this);
            model.setEditable(false);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new TrainTrackActualController(this);
        }

        // Same parent delegation as TRAFFIC_LANE_ACTUAL, built on the track controller.
        @Override
        public RoadNode createAttached(final RoadNode parent) {
            return new TrainTrackActualController(this) {
                @Override
                public boolean mustGiveWay() {
                    return parent.mustGiveWay();
                }

                @Override
                public boolean isStopped() {
                    return parent.isStopped();
                }

                @Override
                public boolean isLight() {
                    return parent.isLight();
                }

                @Override
                public RoadSegmentState getLight() {
                    return parent.getLight();
                }

                @Override
                public boolean isUserStop() {
                    return parent.isUserStop();
                }
            };
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultElementIcon;
        }
    },

    /**
     * Sort order 140, minimum distances 20.
     */
    BIKE_PATH           (   7,  true, true,  "bikepathname",            "bikepathdesc",           140, 20,  20 ) {
        @Override
        public RoadElement createSegment() {
            BikePathModel model = new BikePathModel(this);
            model.setLaneEnabled(VehicleKind.BIKE, true);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new BikePathController(this);
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().bikePathIcon;
        }

        @Override public boolean matches(RoadElementType other) { return other == BIKE_PATH; }

        @Override
        public RoadElementType getActualType() { return BIKE_PATH_ACTUAL; }

        // Rule options come from BikePathModel.laneTypes instead of LaneElement.laneColors.
        @Override
        public LaneRuleOption[] getAllowedVehicles() {
            return BikePathModel.laneTypes;
        }
    },

    /**
     * Max target offset 6.5, tie breaker 100, chunk size 120.
     */
    BIKE_PATH_ACTUAL    (                            true, 6.5F, 100, 120 ) {
        @Override
        public RoadElement createSegment() {
            BikePathActualModel model = new BikePathActualModel(this);
            model.setEditable(false);
            return model;
        }

        @Override
        public RoadNode createNode() {
            return new BikePathActualController(this);
        }

        // Same parent delegation as the other attached _ACTUAL controllers, built on the bike
        // controller.
        @Override
        public RoadNode createAttached(final RoadNode parent) {
            return new BikePathActualController(this) {
                @Override
                public boolean mustGiveWay() {
                    return parent.mustGiveWay();
                }

                @Override
                public boolean isStopped() {
                    return parent.isStopped();
                }

                @Override
                public boolean isLight() {
                    return parent.isLight();
                }

                @Override
                public RoadSegmentState getLight() {
                    return parent.getLight();
                }

                @Override
                public boolean isUserStop() {
                    return parent.isUserStop();
                }
            };
        }

        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultElementIcon;
        }
    },

    /**
     * Node-only kind. createSegment and getIcon return null, so code that builds segments or draws
     * icons from a type must handle null here.
     */
    DUMMY_LIGHT_NODE    (                            true,   0F, 200, -1 ) {
        @Override
        public RoadElement createSegment() {
            return null;
        }

        @Override
        public RoadNode createNode() {
            return new DummyController();
        }

        @Override
        public TextureRegion getIcon() {
            return null;
        }
    }
    ;

    /**
     * Key under which saveTo stores the id and readFrom looks it up.
     */
    private static final String TYPE_ID_KEY = "stid";

    /**
     * Persisted id; it is -1 for every kind built by the four-argument constructor.
     */
    private int mTypeId;
    private boolean mStrictConnect;
    private boolean mOneWay;
    private String mDescKey;
    private String mNameKey;
    /**
     * Zero for placeable kinds, which use the eight-argument constructor.
     */
    private float mMaxTargetOffset;
    private int mSortOrder;
    /**
     * Set only by the four-argument kinds (100, 150 or 200); placeable kinds get 0.
     */
    private int mPriorityTieBreaker;
    /**
     * -1 means no chunking; only TRAFFIC_LANE_ACTUAL and BIKE_PATH_ACTUAL use 120.
     */
    private int mChunkSize;
    /**
     * Both minimum distances are -1 for the four-argument kinds.
     */
    private float mMinimumCtrlDst;
    private float mMinimumDst;

    /**
     * Full constructor; the two constructors below forward to it with fixed defaults.
     */
    private RoadElementType(int typeId, boolean strictConnect, boolean oneWay, String nameKey, String descKey, float maxTargetOffset, int sortOrder, int priorityTieBreaker, int chunkSize, float minimumCtrlDst, float minimumDst) {
        mTypeId = typeId;
        mStrictConnect = strictConnect;
        mOneWay = oneWay;
        mDescKey = descKey;
        mNameKey = nameKey;
        mMaxTargetOffset = maxTargetOffset;
        mSortOrder = sortOrder;
        mPriorityTieBreaker = priorityTieBreaker;
        mChunkSize = chunkSize;
        mMinimumCtrlDst = minimumCtrlDst;
        mMinimumDst = minimumDst;
    }

    /**
     * Four-argument kinds get no id, no strict connect, the "nodesc" name key, and -1 for sort
     * order and both minimum distances.
     */
    private RoadElementType(boolean oneWay, float maxTargetOffset, int priorityTieBreaker, int chunkSize) {
        this(-1, false, oneWay, "nodesc", "nodesc", maxTargetOffset, -1, priorityTieBreaker, chunkSize, -1, -1 );
    }

    /**
     * Placeable kinds get max target offset and tie breaker 0 and chunk size -1. The integer
     * distances written in the constants widen to float here.
     */
    private RoadElementType(int typeId, boolean strictConnect, boolean oneWay, String nameKey, String descKey, int sortOrder, float minimumCtrlDst, float minimumDst) {
        this(typeId, strictConnect, oneWay, nameKey, descKey, 0, sortOrder, 0, -1, minimumCtrlDst, minimumDst);
    }

    /**
     * Identity by default. areMutuallyConnectable asks both sides, so an override that narrows one
     * direction blocks the connection.
     */
    public boolean matches(RoadElementType other) {
        return other == this;
    }

    public abstract RoadElement createSegment();
    public abstract RoadNode createNode();
    public abstract TextureRegion getIcon();

    /**
     * The default ignores parent and returns a plain node; the three delegating _ACTUAL kinds
     * override it.
     */
    public RoadNode createAttached(RoadNode parent) {
        return createNode();
    }

    /**
     * The fresh controller is positioned through RoadNode.set before it is returned.
     */
    public RoadNode createAt(float x, float y) {
        RoadNode rc = createNode();
        rc.set(x, y);
        return rc;
    }

    public boolean isStrictConnect() {
        return mStrictConnect;
    }

    public boolean isOneWay() {
        return mOneWay;
    }

    /**
     * Two-way networks (the pedestrian paths) join their roads at the nodes without start and end
     * offsets.
     */
    public boolean isSeamless() {
        return !mOneWay;
    }

    public int getOrder() {
        return mSortOrder;
    }

    /**
     * Only the id is written, so a four-argument kind writes -1.
     */
    public void saveTo(DataWriter writer) {
        writer.put(TYPE_ID_KEY, Integer.valueOf(mTypeId));
    }

    /**
     * A fresh array on each call, in declaration order, holding the four kinds with ids 1, 2, 6
     * and 7.
     */
    public static RoadElementType[] getPlaceableTypes() {
        return new RoadElementType[] { TRAFFIC_LANE, PEDESTRIAN_PATH, TRAIN_TRACK, BIKE_PATH };
    }

    /**
     * A missing key reads as -1. Against getPlaceableTypes that finds no match and returns null; a
     * list holding an _ACTUAL kind would instead return the first one it holds.
     */
    public static RoadElementType readFrom(DataWriter reader, RoadElementType[] legalTypes) {
        return fromTypeId(reader.getInt(TYPE_ID_KEY, -1), legalTypes);
    }

    /**
     * Linear search that returns the first entry with the id, so duplicates resolve to the earlier
     * one. Returns null when nothing matches or the array is empty. Example: id 6 against
     * getPlaceableTypes returns TRAIN_TRACK at index 2.
     */
    public static RoadElementType fromTypeId(int id, RoadElementType[] legalTypes) {
        for (int i = 0 ; i < legalTypes.length ; ++i) {
            if (legalTypes[i].mTypeId == id)
                return legalTypes[i];
        }

        return null;
    }

    public LaneRuleOption[] getAllowedVehicles() {
        return null;
    }

    /**
     * Looks the name key up through Strings; all _ACTUAL kinds and DUMMY_LIGHT_NODE share the
     * "nodesc" key.
     */
    public String getName() {
        return Strings.get(mNameKey);
    }

    public int getId() {
        return mTypeId;
    }

    public float getMaxTargetOffset() {
        return mMaxTargetOffset;
    }

    public int getPriorityTieBreaker() {
        return mPriorityTieBreaker;
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    public static boolean areMutuallyConnectable(RoadElementType first, RoadElementType second) {
        return first.matches(second) && second.matches(first);
    }

    /**
     * True only for connectable kinds that are both one-way. TRAFFIC_LANE with itself gives true;
     * PEDESTRIAN_PATH with itself gives false because isOneWay is false.
     */
    public static boolean areMutuallyOneWay(RoadElementType r0, RoadElementType r1) {
        return areMutuallyConnectable(r0, r1) && r0.isOneWay() && r1.isOneWay();
    }

    /**
     * Both directions must allow the link. Example: PEDESTRIAN_PATH with TRAIN_TRACK is true,
     * since each refuses only its own type or nothing.
     */
    public static boolean areLinkable(RoadElementType first, RoadElementType second) {
        return first.canLinkTo(second) && second.canLinkTo(first);
    }

    /**
     * The same 14 for every kind, since no constant overrides it.
     */
    public float getDefaultSpacing() {
        return 14;
    }

    /** World units one layer of height shifts a road of this type on the map. */
    public float getScale() {
        return (float) Units.toInternal(1.0);
    }

    public float getMinimumDst() {
        return mMinimumDst;
    }

    public float getMinimumCtrlDst() {
        return mMinimumCtrlDst;
    }

    /**
     * Placeable kinds override this to return their _ACTUAL counterpart; every other kind returns
     * itself.
     */
    public RoadElementType getActualType() {
        return this;
    }

    /**
     * Allows any kind by default; only the two pedestrian kinds narrow it.
     */
    public boolean canLinkTo(RoadElementType other) {
        return true;
    }

    /** @return -1 for no cell arrangement */
    public int getCellLength() {
        return -1;
    }

    /** The shared sample segment of this type, as RoadElementFactory keeps it. */
    public RoadElement getTemplate() {
        return se.nornevan.software.trafficbuilder.entity.RoadElementFactory.getInstance().getNode(this);
    }
}
