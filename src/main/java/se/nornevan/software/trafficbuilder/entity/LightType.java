/*
 * The kinds of object that can stand on the map beside the roads: signal logic, buildings, trees,
 * props, the obstacles of the clutter picker, and the effects that scenarios place (smoke, fire,
 * water, parked cars). Each kind has a stable id that the map file stores under "lt", a name and
 * an icon for the editor, the panel that edits it, and builds its own OverlayBase subclass. Kinds
 * that are "fixed" are placed onto a road the kind accepts rather than at the tapped point.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.function.Function;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.connect.EffectEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ElementEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.GroupSelectTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ItemEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ListSelectTool;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadside.BlinkingLight;
import se.nornevan.software.trafficbuilder.roadside.Building2;
import se.nornevan.software.trafficbuilder.roadside.Building3;
import se.nornevan.software.trafficbuilder.roadside.CarSpawner;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.roadside.FireEffect;
import se.nornevan.software.trafficbuilder.roadside.House;
import se.nornevan.software.trafficbuilder.roadside.House2;
import se.nornevan.software.trafficbuilder.roadside.LightGroup;
import se.nornevan.software.trafficbuilder.roadside.ParkingLot;
import se.nornevan.software.trafficbuilder.roadside.ParticleEffect;
import se.nornevan.software.trafficbuilder.roadside.Platform;
import se.nornevan.software.trafficbuilder.roadside.PlatformSegment;
import se.nornevan.software.trafficbuilder.roadside.QuadRegion;
import se.nornevan.software.trafficbuilder.roadside.RailCrossing;
import se.nornevan.software.trafficbuilder.roadside.RoadSegment;
import se.nornevan.software.trafficbuilder.roadside.RotatingSprite;
import se.nornevan.software.trafficbuilder.roadside.Shelter;
import se.nornevan.software.trafficbuilder.roadside.Smoke;
import se.nornevan.software.trafficbuilder.roadside.StencilMask;
import se.nornevan.software.trafficbuilder.roadside.StreetLamp;
import se.nornevan.software.trafficbuilder.roadside.TextMarker;
import se.nornevan.software.trafficbuilder.roadside.TrafficLight;
import se.nornevan.software.trafficbuilder.roadside.TrainStop;
import se.nornevan.software.trafficbuilder.roadside.Tram;
import se.nornevan.software.trafficbuilder.roadside.Tree;
import se.nornevan.software.trafficbuilder.roadside.VehicleLights;
import se.nornevan.software.trafficbuilder.roadside.WaterPuddle;
import se.nornevan.software.trafficbuilder.roadside.WiredPole;
import se.nornevan.software.trafficbuilder.roadside.WorkZone;
import se.nornevan.software.trafficbuilder.roadside.props.Bin;
import se.nornevan.software.trafficbuilder.roadside.props.Blinker;
import se.nornevan.software.trafficbuilder.roadside.props.Bollard;
import se.nornevan.software.trafficbuilder.roadside.props.Clutter;
import se.nornevan.software.trafficbuilder.roadside.props.ColorSwitch;
import se.nornevan.software.trafficbuilder.roadside.props.Cone;
import se.nornevan.software.trafficbuilder.roadside.props.Crate;
import se.nornevan.software.trafficbuilder.roadside.props.DirectionIndicator;
import se.nornevan.software.trafficbuilder.roadside.props.Lantern;
import se.nornevan.software.trafficbuilder.roadside.props.Pole;
import se.nornevan.software.trafficbuilder.roadside.props.Shrub;
import se.nornevan.software.trafficbuilder.roadside.props.Sign;
import se.nornevan.software.trafficbuilder.roadside.props.Windmill;
import se.nornevan.software.trafficbuilder.ui.screen.signal.BlopTypePanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConnectionsPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ControlProgramPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ItemPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.NodeSelectionPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.StyleEditorPanel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.storage.data.io.DataWriter;

public enum LightType {

    // ---- signal logic: the editor's logic panel
    LIGHT_PHASER(1, "Light\nphaser", Group.LOGIC, ControlProgram::new, a -> a.controlProgramIcon),
    LIGHT_CONNECTED_BUTTON(2, "Light\ngroup", Group.LOGIC, LightGroup::new, a -> a.lightGroupIcon),
    TRAFFIC_LIGHT(3, "Flashing\nsignal", Group.LOGIC, TrafficLight::new, a -> a.trafficLightIcon),
    BLINKING_LIGHT(4, "Warning\nlight", Group.LOGIC, BlinkingLight::new, a -> a.lampIcon1),
    RAIL_CROSSING(5, "Rail\ncrossing", Group.LOGIC, RailCrossing::new, a -> a.railCrossingIcon,
            RoadElementType.TRAFFIC_LANE),
    TRAIN_STOP(6, "Train\nstop", Group.LOGIC, TrainStop::new, a -> a.trainStopIcon),
    PLATFORM_STOP(7, "Transit\nstop", Group.LOGIC, PlatformSegment::new, a -> a.busIcon,
            RoadElementType.TRAFFIC_LANE, RoadElementType.TRAIN_TRACK),
    WORK_ZONE(8, "Road\nwork", Group.LOGIC, WorkZone::new, a -> a.blockIcon,
            RoadElementType.TRAFFIC_LANE),
    DIRECTION_INDICATOR(9, "Traffic\ndirection", Group.LOGIC, DirectionIndicator::new, a -> a.directionIcon),
    OBSTACLE(10, "Obstacle", Group.LOGIC, Clutter::new, a -> a.trafficConeTexture),

    // ---- scenery: the editor's decoration panel
    TREE(20, "Tree", Group.DECORATION, Tree::new, a -> a.broadleafTree),
    SHRUB(21, "Shrub", Group.DECORATION, Shrub::new, a -> a.shrub),
    HOUSE(22, "House", Group.DECORATION, House::new, a -> a.houseTexture),
    SMALL_HOUSE(23, "Small\nhouse", Group.DECORATION, House2::new, a -> a.smallHouseTexture),
    BUILDING(24, "Building", Group.DECORATION, Building2::new, a -> a.buildingFront),
    TOWER(25, "Tower", Group.DECORATION, Building3::new, a -> a.buildingRoof),
    SHELTER(26, "Shelter", Group.DECORATION, Shelter::new, a -> a.shelterTop4),
    PLATFORM(27, "Platform", Group.DECORATION, Platform::new, a -> a.platformRegion),
    WIRED_POLE(28, "Wire\npole", Group.DECORATION, WiredPole::new, a -> a.wiresIcon),
    WIRE_SUPPORT(29, "Tram\nwire", Group.DECORATION, Tram::new, a -> a.wiresConnectedIcon),
    STREET_LAMP(30, "Street\nlamp", Group.DECORATION, StreetLamp::new, a -> a.lampIcon0),
    TEXT_MARKING(31, "Text", Group.DECORATION, TextMarker::new, a -> a.markingTextIcon),
    KERB(32, "Kerb", Group.DECORATION, RoadSegment::new, a -> a.segmentIcon),
    GROUND_AREA(33, "Area", Group.DECORATION, QuadRegion::new, a -> a.zone1Base),
    ROAD_MARKING(34, "Marking", Group.DECORATION, StencilMask::new, a -> a.markingWhiteLineIcon),
    DECORATION(35, "Decoration", Group.DECORATION, RotatingSprite::new, a -> a.decorationIcon),
    PARKING_LOT(36, "Parking\nlot", Group.DECORATION, ParkingLot::new, a -> a.carIcon),
    WINDMILL(37, "Windmill", Group.DECORATION, Windmill::new, a -> a.windmillBody),
    BLINKER(38, "Blinker", Group.DECORATION, Blinker::new, a -> a.blinkerLamp),
    UTILITY_BOX(39, "Utility\nbox", Group.DECORATION, ColorSwitch::new, a -> a.colorSwitchLayer1),
    BIN(40, "Bin", Group.DECORATION, Bin::new, a -> a.binTexture),
    BOLLARD(41, "Bollard", Group.DECORATION, Bollard::new, a -> a.bollardBodyLeft),
    CONE(42, "Cone", Group.DECORATION, Cone::new, a -> a.coneTexture),
    CRATE(43, "Crate", Group.DECORATION, Crate::new, a -> a.boxTexture),
    LANTERN(44, "Lantern", Group.DECORATION, Lantern::new, a -> a.lanternBody),
    POLE(45, "Pole", Group.DECORATION, Pole::new, a -> a.poleBodyLeft),
    SIGN(46, "Sign", Group.DECORATION, Sign::new, a -> a.signBody),
    PARKED_CAR_LIGHTS(47, "Car with\nlights", Group.DECORATION, VehicleLights::new, a -> a.carIcon),

    // ---- the obstacles a clutter marker can stand for (GameData's obstacle table)
    TRAFFIC_CONE(60, "Traffic\ncone", Group.OBSTACLE, Blinker::new, a -> a.trafficConeTexture),
    WHEELIE_BIN(61, "Wheelie\nbin", Group.OBSTACLE, Bin::new, a -> a.wheelieBinTexture),
    DUMPSTER(62, "Dumpster", Group.OBSTACLE, Crate::new, a -> a.dumpsterTexture),
    PHONE_BOOTH(63, "Phone\nbooth", Group.OBSTACLE, ColorSwitch::new, a -> a.phoneBoothTexture),
    PHONE_BOOTH_ENGLISH(64, "Red phone\nbooth", Group.OBSTACLE, ColorSwitch::new, a -> a.phoneBoothEnglishTexture),
    WIRE_SPOOL(65, "Wire\nspool", Group.OBSTACLE, Bollard::new, a -> a.wireSpoolTexture),
    PORTA_POTTY(66, "Portable\ntoilet", Group.OBSTACLE, ColorSwitch::new, a -> a.portaPottyTexture),
    ROOF_FAN(67, "Roof\nfan", Group.OBSTACLE, Windmill::new, a -> a.roofFanTexture),
    PARK_BENCH(68, "Park\nbench", Group.OBSTACLE, Crate::new, a -> a.parkBenchTexture),
    SIDE_WALK_AD(69, "Sidewalk\nsign", Group.OBSTACLE, Sign::new, a -> a.sideWalkAdTexture),
    BARREL(70, "Barrel", Group.OBSTACLE, Cone::new, a -> a.barrelTexture),
    BUS_STOP_SIGN(71, "Bus stop\nsign", Group.OBSTACLE, Sign::new, a -> a.busStopSignTexture),

    // ---- placed by scenarios and vehicles, never by the player
    SMOKE_EMITTER(80, "Smoke", Group.EFFECT, Smoke::new, a -> a.smokeIcon),
    FIRE(81, "Fire", Group.EFFECT, FireEffect::new, a -> a.flame),
    WATER_SPRAY(82, "Water\nspray", Group.EFFECT, ParticleEffect::new, a -> a.splashTexture),
    FIRE_HYDRANT(83, "Hydrant", Group.EFFECT, WaterPuddle::new, a -> a.puddleTexture),
    PARKED_CAR(84, "Parked\ncar", Group.EFFECT, CarSpawner::new, a -> a.carIcon);

    /** Key of the type id in a map-file line. */
    private static final String TYPE_ID_KEY = "lt";

    private enum Group { LOGIC, DECORATION, OBSTACLE, EFFECT }

    private final int mId;
    private final String mName;
    private final Group mGroup;
    private final Function<LightType, OverlayBase> mFactory;
    private final Function<Assets, TextureRegion> mIcon;
    /** Road types a fixed kind can be put on; empty for kinds placed freely. */
    private final RoadElementType[] mRoads;

    LightType(int id, String name, Group group, Function<LightType, OverlayBase> factory,
              Function<Assets, TextureRegion> icon, RoadElementType... roads) {
        mId = id;
        mName = name;
        mGroup = group;
        mFactory = factory;
        mIcon = icon;
        mRoads = roads;
    }

    public int getId() {
        return mId;
    }

    /** The localized name; button titles keep their line break. */
    public String getName() {
        return Strings.get(mName);
    }

    /** The name on one line, for lists. */
    public String getLabel() {
        return getName().replace('\n', ' ');
    }

    public TextureRegion getIcon() {
        return mIcon.apply(Assets.getInstance());
    }

    /** A new element of this kind, at the origin and with its defaults. */
    public OverlayBase createElement() {
        return mFactory.apply(this);
    }

    /** A new element of this kind standing at (x, y), its bounds and handles moved there. */
    public OverlayBase create(float x, float y) {
        OverlayBase element = createElement();
        element.set(x, y);
        element.updateBounds();
        return element;
    }

    /** Fixed kinds are put onto the nearest road instead of at the tapped point. */
    public boolean isFixed() {
        return mRoads.length > 0;
    }

    /** Whether an element of this kind may be put on the given road. */
    public boolean accepts(RoadElement road) {
        if (!isFixed()) {
            return true;
        }
        for (RoadElementType type : mRoads) {
            if (type == road.getNetwork()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The editor panel shown for a selected element of this kind: the phaser's phases, a light
     * group's connections, a flashing signal's look and lanes, a train stop's icon and tracks;
     * other logic has the element panel with delete only, and scenery the one that also moves it
     * in the drawing order. Settings of their own come from createDrawer.
     */
    public Class<? extends ConfigPanel> getSelectorClass() {
        switch (this) {
            case LIGHT_PHASER:
                return ControlProgramPanel.class;
            case LIGHT_CONNECTED_BUTTON:
                return ConnectionsPanel.class;
            case TRAFFIC_LIGHT:
                return StyleEditorPanel.class;
            case TRAIN_STOP:
                return BlopTypePanel.class;
            default:
                return mGroup == Group.LOGIC ? NodeSelectionPanel.class : ItemPanel.class;
        }
    }

    /**
     * The editor tool a tap on a placed element of this kind opens: the one that shows its panel
     * and edits what the panel names (the phaser's lights, the group's lights, the signal's or
     * the stop's tracks). The traffic-light tool also holds the first two for what it places.
     */
    public Class<? extends GameState> getStateClass() {
        switch (this) {
            case LIGHT_PHASER:
                return EffectEditTool.class;
            case LIGHT_CONNECTED_BUTTON:
                return ItemEditTool.class;
            case TRAFFIC_LIGHT:
                return GroupSelectTool.class;
            case TRAIN_STOP:
                return ListSelectTool.class;
            default:
                return ElementEditTool.class;
        }
    }

    /**
     * The drawer with the kind's own settings controls for the item panels, or null for a kind
     * that has no settings beyond the common ones, which is so for every kind here.
     */
    public ItemDrawer createDrawer(int width, SelectionHandler handler, MapCanvas canvas) {
        return null;
    }

    public void save(DataWriter data) {
        data.put(TYPE_ID_KEY, Integer.valueOf(mId));
    }

    /** The kind saved in data, looked up among legalTypes; null when absent or not legal. */
    public static LightType readFrom(DataWriter data, LightType[] legalTypes) {
        return findById(data.getInt(TYPE_ID_KEY, -1), legalTypes);
    }

    public static LightType findById(int id, LightType[] types) {
        for (LightType type : types) {
            if (type.mId == id) {
                return type;
            }
        }
        return null;
    }

    public static LightType[] getLogicTypes() {
        return ofGroup(Group.LOGIC);
    }

    public static LightType[] getDecorationTypes() {
        return ofGroup(Group.DECORATION);
    }

    /** The kind the placement toolbar starts with. */
    public static LightType getDefault() {
        return TREE;
    }

    private static LightType[] ofGroup(Group group) {
        int count = 0;
        for (LightType type : values()) {
            if (type.mGroup == group) {
                count++;
            }
        }
        LightType[] result = new LightType[count];
        int i = 0;
        for (LightType type : values()) {
            if (type.mGroup == group) {
                result[i++] = type;
            }
        }
        return result;
    }
}
