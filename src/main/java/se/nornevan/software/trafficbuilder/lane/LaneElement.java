/*
 * Models one lane segment of a road network. It stores the lane's settings (spawn sides, speed
 * limit, arrow and icon choices, colors, overtake level), works out which markings to draw from
 * those settings and from neighboring segments, and renders them in several passes.
 * refreshMarkings is the central step: it picks merge or on-ramp arrows from the shared side
 * roads, sets the lane color and tram flag from the enabled vehicle kinds, then calls
 * updateMarkings and updateIcon so the crossing arrow and the icon follow the current geometry.
 * The draw methods compare the lane's rank with the zoom level from Settings2 to choose between a
 * shaded look and a detailed one. save and load persist the settings under short keys, and
 * copyStateFrom moves them to another lane, rescaling the icon distance to that lane's length.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.vehicle.bike.BikePathModel;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.ramp.WeightedPoint;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.roadelement.NextLink;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.road.node.ArrowModel;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.CrosswalkModel;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.LaneChangeModel;
import se.nornevan.software.trafficbuilder.road.node.MergeableNode;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.road.node.SpeedUnit;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class LaneElement extends ColorModel implements ArrowModel, LaneChangeModel, CrosswalkModel, MergeableNode,
                                                        LabelledElement {
    /**
     * Static scratch objects shared by every lane. Their contents mean something only within the
     * single call that fills them, so no value may be kept in them between calls.
     */
    private final static Matrix4 savedTransform = new Matrix4(), tmpTransform = new Matrix4();
    private static final WeightedPoint tmpPoint = new WeightedPoint();
    private static final Vector2 tmpVector = new Vector2();

    /**
     * Options that a lane-color override can come from in load: the id read under "lc" is looked
     * up in this array.
     */
    public static final LaneRuleOption[] laneColors = 
            {DrawContext.LANE_COLOR_1, DrawContext.DEFAULT_LANE_COLOR, DrawContext.LANE_COLOR_3,
             DrawContext.LANE_COLOR_4, DrawContext.BUS_LANE_COLOR, DrawContext.LANE_COLOR_6,
             DrawContext.LANE_COLOR_7};

    /**
     * Vehicle kinds returned by getLaneTypes. refreshMarkings reads getEnabledLanes by the same
     * index, so this order decides which enabled flag belongs to which kind.
     */
    private static final VehicleKind vehicleKinds[] =  
            {VehicleKind.NORMAL_TRAFFIC, VehicleKind.TRUCK, VehicleKind.BUS, VehicleKind.TRAM,
             VehicleKind.SERVICE_VEHICLES};

    /**
     * Compared with getSpeedLimit in refreshMarkings: a limit at or above the low threshold picks
     * the fast form of the on-ramp arrow, and anything below it picks the slow form.
     */
    public final static double speedThresholdLow = Units.toInternal(69.5);
    public final static double speedThresholdHigh = Units.toInternal(89.5);
    
    private TextureRegion arrowRegion; 
    /**
     * Positions along the lane, with the angle kept in weight. Both are created the first time
     * they are needed and refilled in place after that.
     */
    private WeightedPoint arrowPoint, iconPoint; 
    private TextureRegion iconRegion; 
    private Label label;
    private boolean useSideArrow;
    private TextureRegion mainArrow, sideArrow, crosswalkRegion;
    /**
     * A value of 1 always shows the outline, 2 shows it only when trams are enabled, and any other
     * value never shows it (see refreshMarkings).
     */
    private int overtakeLevel = 2;
    private boolean tramAllowed = false;
    private boolean showOutline = false;
    /**
     * Triangle arrays for the outline. prepareOutline builds them once, and they are reused as
     * long as the list is not empty.
     */
    private final List<float[]> outlineVertices = new ArrayList<float[]>();
    /**
     * laneOverride, when set, replaces the computed color. laneRule is the color that
     * refreshMarkings works out and onExit uses.
     */
    private LaneRuleOption laneOverride = null, laneRule = DrawContext.DEFAULT_LANE_COLOR;
    private boolean spawnLeft = true, spawnRight = true, reverseArrow = false;
    /** Set by the arrow editor: the turn and reverse arrows are painted curved. */
    private boolean curved = false;
    /**
     * When defaultSettings is true, the crossing arrow follows the real exits at the lane end.
     * When it is false, the stored left, straight, right and flag choices are drawn instead.
     */
    private boolean defaultSettings = true, leftArrow, straightArrow, rightArrow, flagArrow, flagArrowAlt; 
    /**
     * arrowScale is the fraction of the lane length at which the crossing arrow sits. iconSize is
     * passed directly as the distance along the lane for the icon.
     */
    private float arrowScale = 0.5f, iconSize = 0.1f;
    private int iconType = 0;
    private String iconText = null;
    private LaneRuleOption markerColorStart = DrawContext.PrimaryColor, 
                                       markerColorEnd = DrawContext.SecondaryColor;
    /**
     * setBlendIndex maps this index to modeRegion and modeOption, which drawBase uses when the
     * rank equals the zoom level.
     */
    private int blendIndex = 0;
    private TextureRegion modeRegion = Assets.getInstance().modeNormal;
    private LaneRuleOption modeOption = DrawContext.PrimaryColor;
    private LaneRuleOption iconColor = DrawContext.PrimaryColor, crossingColor = DrawContext.PrimaryColor;
    private int speedLimit;
    
    /**
     * The speed limit starts from the element type's cell length, and the width starts at 36.
     */
    public LaneElement(RoadElementType roadElement) {
        super(roadElement);
        speedLimit = roadElement.getCellLength();
        setWidth(36);
    }

    @Override
    public void reset() {
        super.reset();
    }
    
    @Override
    public int getWidthValue() {
        if (getRank() < Settings2.getInstance().getZoomLevel()) {
            return getWidth() + 8;
        }
        return getWidth() + 6;
    }
    
    @Override
    public void onEnter(DrawContext context) {
        int zoom = Settings2.getInstance().getZoomLevel(); 
        if (getRank() == zoom) {
            context.setColor(modeOption);
            drawBackground(modeRegion, context);
        } else if (getRank() <  zoom) {
            context.setTint(Assets.shadeColor);
            drawBackground(Assets.getInstance().modeNormal, context);
        } else {
            context.setColor(DrawContext.SHADOW);
            drawBackground(Assets.getInstance().topDecal, context);            
            context.setColor(DrawContext.ELEVATED);
            drawHighlight(Assets.getInstance().bottomDecal, context, 0.0f, -1.5f);            
        }
    }
    
    @Override
    public void onExit(DrawContext context) {
        int zoom = Settings2.getInstance().getZoomLevel(); 
        if (getRank() < zoom - 1) {
            context.getBatch().setColor(com.badlogic.gdx.graphics.Color.BLACK);
            super.drawBackground(Assets.getInstance().laneOverlay, context);
        } else if (getRank() < Settings2.getInstance().getZoomLevel()) {
            context.setColor(laneRule);
            super.drawBackground(Assets.getInstance().laneOverlay, context);
        } else {
            context.setColor(laneRule);
            super.drawBackground(Assets.getInstance().laneOverlayAlt, context);
        }
    }
	
    @Override
	public void onConnect(DrawContext context) {
        if (isActive()) {
            if (mainArrow != null) {
                // A merge arrow sets useSideArrow, so it takes the end marker color like the side
                // arrow; every other main arrow uses the start color.
                if (useSideArrow) {
                    context.setColor(markerColorEnd);
                } else {
                    context.setColor(markerColorStart);
                }
                super.drawBackground(mainArrow, context);
            }
            if (sideArrow != null) {
                context.setColor(markerColorEnd);
                super.drawBackground(sideArrow, context);
            }
            context.pushState();
            super.drawBackground(crosswalkRegion, context);
        }
        
        // tramAllowed is set by refreshMarkings whenever TRAM is among the enabled kinds, so the
        // tram marking follows that setting.
        if (tramAllowed) {
            context.pushState();
            super.drawBackground(Assets.getInstance().tramMarking, context);
        }

        // Only the segment recorded on the first node draws that node, so the node is drawn by one
        // lane and not again by every lane that reaches it.
        if (getFirstNode().getSegment() == this) {
            getFirstNode().drawConnect(context, this);
        }

        // The arrow is placed at arrowPoint, offset by half of the region's getRegionWidth() and
        // getRegionHeight(), and turned by arrowPoint.weight. arrowPoint is always set whenever
        // arrowRegion is, because only updateArrowDirections assigns arrowRegion and it fills
        // arrowPoint in the same call.
        if (arrowRegion != null) {
            context.setColor(crossingColor);
            context.getBatch().draw(arrowRegion, arrowPoint.position.x - arrowRegion.getRegionWidth()/2, 
                    arrowPoint.position.y - arrowRegion.getRegionHeight()/2, 
                    arrowRegion.getRegionWidth() / 2, arrowRegion.getRegionHeight() / 2, arrowRegion.getRegionWidth(), arrowRegion.getRegionHeight(), 
                    1, 1, arrowPoint.weight);
        }
        // iconPoint stays null until updateIcon runs with a non-zero icon type, so this check
        // stops an icon from drawing before it has a position.
        if (iconType != 0 && iconPoint != null) {
            context.setColor(iconColor);
            if (iconType == 6) {
                // the text label is drawn in a frame rotated to the lane direction
                final Matrix4 savedMatrix = savedTransform, tmpMatrix = tmpTransform;
                label.setColor(context.getBatch().getColor());
                savedMatrix.set(context.getBatch().getTransformMatrix());
                tmpMatrix.set(context.getBatch().getTransformMatrix());
                tmpMatrix.translate(iconPoint.position.x, iconPoint.position.y, 0);
                tmpMatrix.rotate(0f, 0f, 1f, iconPoint.weight + 90);
                context.getBatch().setTransformMatrix(tmpMatrix);
                
                label.moveBy(-0.5f, 0.0f);
                label.draw(context.getBatch(), 1f);
                label.moveBy(0.5f, 0.0f);
                label.draw(context.getBatch(), 1f);
                
                context.getBatch().setTransformMatrix(savedMatrix);
            } else {
                // The icon is turned 90 degrees further than the lane angle, the same offset the
                // text label's frame uses.
                context.getBatch().draw(iconRegion, iconPoint.position.x - iconRegion.getRegionWidth()/2, 
                        iconPoint.position.y - iconRegion.getRegionHeight()/2, 
                        iconRegion.getRegionWidth()/2, iconRegion.getRegionHeight()/2, iconRegion.getRegionWidth(), iconRegion.getRegionHeight(), 
                        1, 1, 90 + iconPoint.weight);
            }            
        }
        // The listener's front is drawn for the same ranks that onTrigger and onFrame accept, that
        // is, from zoom minus one upward.
        if (getRank() >= Settings2.getInstance().getZoomLevel()-1) {
            if (getChangeListener() != null) {
                getChangeListener().drawLayer(context.getBatch(), 1, context);
            }
        }
    }

    @Override
    public void onTrigger(DrawContext context) {
        if (getRank() < Settings2.getInstance().getZoomLevel()-1) {
            return;
        }
        if (getChangeListener() != null) {
            getChangeListener().drawShadows(context.getBatch(), 1, context);
        }
        if (getFirstNode().getSegment() == this) {
            getFirstNode().drawTrigger(context, null);
        }
    }
    
    @Override
    public void onRender(DrawContext context) {
        int zoom = Settings2.getInstance().getZoomLevel();
        int lastLevel = zoom - 1;

        if (getRank() >= lastLevel) {
            if (getChangeListener() != null) {
                getChangeListener().drawSides(context.getBatch(), 1, context);
            }
            if (getFirstNode().getSegment() == this) {
                getFirstNode().drawRender(context, null);
            }
        }

        if (getRank() < lastLevel) {
            context.setTint(Assets.shadeColor);
            drawHighlight(Assets.getInstance().modeNormal, context, 0, -2);
        } else if (showOutline) {
            prepareOutline();
            context.getBatch().setColor(com.badlogic.gdx.graphics.Color.BLACK);
            for (int segIdx = 0; segIdx < outlineVertices.size(); segIdx++) {
                MeshBuilder.drawTriangles(context.getBatch(), 
                        0f, -8f, outlineVertices.get(segIdx), 
                        Assets.getInstance().lineTexture);
            }                
        }
    }
    
    @Override
    public void onFrame(DrawContext context) {
        if (getRank() < Settings2.getInstance().getZoomLevel()-1) {
            return;
        }
        if (getChangeListener() != null) {
            getChangeListener().drawTops(context.getBatch(), 1, context);
        }

        if (getFirstNode().getSegment() == this) {
            getFirstNode().drawFrame(context, null);
        }

        if (showOutline) {
            prepareOutline();
            context.resetTint();
            for (int segIdx = 0; segIdx < outlineVertices.size(); segIdx++) {
                MeshBuilder.drawTriangles(
                        context.getBatch(), 0f, -8f, outlineVertices.get(segIdx), Assets.getInstance().lineTexture);
            }
        }
    }

    /**
     * With draw false the crosswalk is removed; otherwise set true picks crosswalkA and set false
     * picks crosswalkB. refreshState clears it again.
     */
    public void setCrosswalk(boolean draw, boolean set) {
        if (draw) { 
            if (set) {
                crosswalkRegion = Assets.getInstance().crosswalkA; 
            } else {
                crosswalkRegion = Assets.getInstance().crosswalkB;
            }
        } else {
            crosswalkRegion = null;
        }
    }

    /**
     * Splits the lane into one outline piece per three nodes, rounded down. With 7 nodes there are
     * 2 pieces: the first ends at half the length and the second at the last node. With fewer than
     * 3 nodes nothing is built and the list stays empty, so each later call tries again.
     */
    private void prepareOutline() {
        if (outlineVertices.isEmpty()) {
            final int segments = (int)Math.floor(getNodeCount() / 3f);
            // tmpVector holds the start of the current piece and prevAngle holds its angle. Both
            // move forward at the end of each iteration, so each piece begins where the previous
            // one ended.
            tmpVector.set(getFirstNode());
            
            float prevAngle = getStartAngle();
            for (int segIdx = 1; segIdx <= segments; segIdx++) {
                final Vector2 position;
                final float angle;

                // The last piece ends exactly on the last node with the end angle, not on a
                // sampled point, so the outline meets the lane end.
                if (segIdx == segments) {
                    angle = getEndAngle();
                    position = getLastNode();
                } else {
                    final float progress = (float) segIdx / segments, dist = progress * getLength();
                    RoadCurves.getRoadPositionAngle(this, dist, -1f, tmpPoint);
                    position = tmpPoint.position;
                    // The sampled weight is converted from degrees to radians before it is used as
                    // the piece's angle.
                    angle = (float) Math.toRadians(tmpPoint.weight);
                }
                
                // Each piece gets a new array because the list keeps every array for later frames.
                float[] fs = MeshBuilder.newTriangleArray();
                MeshBuilder.buildJunctionVertices(
                        com.badlogic.gdx.graphics.Color.GREEN, tmpVector, position, prevAngle, angle, getWidthValue(), 
                        Assets.getInstance().lineTexture, 0f, fs, 0f, 0f, 1f, true);
                outlineVertices.add(fs);
                tmpVector.set(position);
                prevAngle = angle;
            }
        }
    }

    /**
     * True only for a lane that implements LaneChangeModel and has spawnRight set; any other road
     * element counts as inactive.
     */
    private static boolean hasLaneChangeActive(RoadElement lane) {
        return lane instanceof LaneChangeModel && ((LaneChangeModel)lane).isSpawnRight();
    }

    @Override
    protected void onLinksChanged(int startIslandRule, int endIslandRule) {
        // All arrow state is cleared first, so a lane whose neighbors no longer qualify ends up
        // with no arrow instead of a stale one.
        useSideArrow = false;
        mainArrow = null;
        this.sideArrow = null;
        RoadElement sideElement, wideElement = null;
        sideElement = RoadCurves.findSharedRoad(this);
        // A shared road that is not a MergeableNode is treated as no neighbor: the start rule
        // becomes 0 and sideElement becomes null. At the end, only a MergeableNode, or null, is
        // kept as wideElement.
        if (sideElement != null && !(sideElement instanceof MergeableNode)) {
            startIslandRule = 0;
            sideElement = null;
        }
        RoadElement endElement = RoadCurves.findSharedRoadAtEnd(this);
        if (endElement != null && !(endElement instanceof MergeableNode)) {
            endIslandRule = 0;
        } else {
            wideElement = endElement;
        }            
        
        Assets recourses = Assets.getInstance();

        // Start arrows need a neighbor, a connected start, and at least one of the two lanes not
        // turnable. Rule 2, with the neighbor's start connected, gives a merge arrow for a
        // same-class neighbor or a bike path. Rule 1, with the neighbor's end connected, picks an
        // on-ramp arrow.
        if (sideElement != null && isStartConnected() && (!isTurnable() || !sideElement.isTurnable())) {
            if (startIslandRule == 2 && sideElement.isStartConnected()) {
                if (getClass() == sideElement.getClass() || sideElement instanceof BikePathModel) {
                    this.mainArrow = recourses.arrowMerge;
                    useSideArrow = true;
                }                   
            } else if (startIslandRule == 1 && sideElement.isEndConnected()) {
                if (this.getClass() == sideElement.getClass()) {
                    // For a same-class neighbor, the choice depends on this lane's spawnLeft and
                    // the neighbor's spawnRight. Both set gives On, only spawnLeft gives Off, only
                    // the neighbor's spawnRight gives Alt, and neither gives plain. Every form
                    // except plain has a fast and a slow version chosen by speedThresholdLow.
                    if (isSpawnLeft() && hasLaneChangeActive(sideElement)) {
                        if (getSpeedLimit() >= speedThresholdLow) {
                            this.mainArrow = recourses.arrowFastOn;
                        } else {
                            this.mainArrow = recourses.arrowSlowOn;
                        }
                    } else if (isSpawnLeft() && !hasLaneChangeActive(sideElement)) {
                        if (getSpeedLimit() >= speedThresholdLow) {
                            this.mainArrow = recourses.arrowFastOff;
                        } else {
                            this.mainArrow = recourses.arrowSlowOff;
                        }
                    } else if (!isSpawnLeft() && hasLaneChangeActive(sideElement)) {
                        if (getSpeedLimit() >= speedThresholdLow) {
                            this.mainArrow = recourses.arrowFastAlt;
                        } else {
                            this.mainArrow = recourses.arrowSlowAlt;
                        }
                    } else {
                        this.mainArrow = recourses.arrowPlain;
                    }
                } else {
                    this.mainArrow = recourses.arrowPlain;
                }
            }
        } else if (startIslandRule == 1) {            
            this.mainArrow = recourses.arrowFull;
        }
        
        // The end arrow requires both this lane and the end neighbor to be end-connected. It is
        // drawn only for rule 2 with a same-class neighbor or a bike path.
        if (wideElement != null && isEndConnected() && wideElement.isEndConnected() &&
                (!isTurnable() || !wideElement.isTurnable())) {
            if (endIslandRule == 2 &&
                    (this.getClass() == wideElement.getClass() ||
                            wideElement instanceof BikePathModel)) {
                this.sideArrow = recourses.arrowWide;
            }

        }

        // getEnabledLanes must have at least as many entries as getLaneTypes, since both are read
        // by the same index. For example, with BUS and SERVICE_VEHICLES enabled, includesBus
        // becomes true and includesNonBus stays false, because service vehicles count toward
        // neither flag.
        VehicleKind[] allTypes = getLaneTypes();
        boolean enabledTypes[] = getEnabledLanes();
        boolean includesBus = false, includesTram = false, includesNonBus = false;
        for (int i = 0; i < allTypes.length; i++) {
            if (enabledTypes[i]) {
                if (!includesBus && (allTypes[i] == VehicleKind.BUS || allTypes[i] == VehicleKind.TRAM)) {
                    includesBus = true;
                }
                if (!includesNonBus && (allTypes[i] == VehicleKind.NORMAL_TRAFFIC || allTypes[i] == VehicleKind.TRUCK)) {
                    includesNonBus = true;
                }
                if (!includesTram && (allTypes[i] == VehicleKind.TRAM)) {
                    includesTram = true;
                }
            }
        }

        // An override always wins. The bus color is chosen only for a lane with bus or tram, no
        // normal traffic or trucks, and no links; every other lane gets the default color.
        if (laneOverride != null) {
            laneRule = laneOverride;
        } else if (includesBus && !includesNonBus && getLinks().isEmpty()) {
            laneRule = DrawContext.BUS_LANE_COLOR;
        } else {
            laneRule = DrawContext.DEFAULT_LANE_COLOR;
        }
        tramAllowed = includesTram;
        outlineVertices.clear();

        // With the default overtake level of 2 the outline follows the tram flag, and level 1
        // forces it on.
        showOutline = (overtakeLevel == 2 && tramAllowed) || (overtakeLevel == 1);
        // Only the segment that owns a node updates that node's tram flag, so the flag is computed
        // once per node.
        if (this.getFirstNode().getSegment() == this) {
            updateTramFlag(this.getFirstNode());
        }
        if (this.getLastNode().getSegment() == this) {
            updateTramFlag(this.getLastNode());
        }
        // Runs after the arrows, colors and tram flag above are settled, so the crossing arrow and
        // the icon are refreshed in the same pass.
        updateMarkings();
        updateIcon();
    }

    /**
     * Marks the node when any lane arriving at or leaving it would show an outline by the same
     * rule as showOutline. It reads each lane's own overtake level and tram flag, not a cached
     * value. Every linked segment must be a LaneElement, and the node must be a
     * TrafficLaneController, or the cast throws ClassCastException.
     */
    private void updateTramFlag(RoadNode junction) {
        boolean tramAdjacent = false;
        for (int linkIdx = 0; linkIdx < junction.getPrevCount(); linkIdx++) {
            LaneElement inLane = (LaneElement) junction.getPrevLink(linkIdx).getNode().getSegment();
            if ((inLane.overtakeLevel == 2 && inLane.isLaneEnabled(VehicleKind.TRAM)) || inLane.overtakeLevel == 1) {
                tramAdjacent = true;
                break;
            }
        }
        // The outgoing links are scanned only when no incoming lane has already matched.
        if (!tramAdjacent) {
            for (int linkIdx = 0; linkIdx < junction.getNextCount(); linkIdx++) {
                LaneElement inLane = (LaneElement) junction.getNextLink(linkIdx).getNode().getSegment();
                if ((inLane.overtakeLevel == 2 && inLane.isLaneEnabled(VehicleKind.TRAM)) || inLane.overtakeLevel == 1) {
                    tramAdjacent = true;
                    break;
                }
            }
        }
        ((TrafficLaneController) junction).setHasTram(tramAdjacent);
    }
    
    /**
     * Places the icon iconSize along the lane and, for type 6, creates or updates the text label.
     * The label is created once, sized from the lane width, and after that only its text is
     * replaced.
     */
    private void updateIcon() {
        if (iconType != 0) {
            if (iconPoint == null) {
                iconPoint = new WeightedPoint();
            }
            RoadCurves.getRoadPositionAngle(this, iconSize, -1f, iconPoint);
            if (iconType == 6) {
                if (label == null) {
                    label = new Label(iconText, Assets.getInstance().skin);
                    label.setAlignment(1);
                    label.setSize(getWidth(), getWidth());
                } else {
                    label.setText(iconText);
                }
                label.setPosition(-label.getWidth()/2f, -label.getHeight()/2f);

                label.setFontScale(1, 1);
                label.layout();

                // The scale is rounded down to a multiple of 0.5, capped at 2 and never below 0.2.
                // A ratio term of 1.3 stays 1.3 under the cap; doubled it is 2.6, floored to 2,
                // then halved to 1.0. A term of 0.1 floors to 0 and is raised to 0.2.
                final float targetSize = Math.max(0.2f, 
                        (float)(Math.floor(
                                Math.min(2f, 
                                         getWidth() / label.getPrefWidth() * 2.8f ) * 2f)/2f));
                label.setFontScale(targetSize / 2.8f, targetSize);
            }
        }
    }    

    /**
     * The crossing arrow is always cleared first. With custom settings it is always rebuilt; with
     * default settings it is rebuilt only when this lane has no links and some lane leaving its
     * last node is turnable.
     */
    public void updateMarkings() {
        arrowRegion = null;
        if (!defaultSettings) {
            updateArrowDirections();
        } else {
            if (getLinks().isEmpty()) {
                boolean splits = false;
                for (int idx = 0; idx < getLastNode().getNextCount(); idx++) {
                    if (getLastNode().getNextLink(idx).getNode().getSegment().isTurnable()) {
                        splits = true;
                        break;
                    }
                }
                if (splits) {
                    updateArrowDirections();
                }
            }
        }
    }

    /**
     * Sorts each exit of the last node by the signed angle between this lane's end and that exit's
     * end. Within 45 degrees either way is straight (direction 2), above that is right (3) and
     * below it is left (1). For example, a difference of 1.0 radian exceeds π/4 ≈ 0.785, so that
     * link gets 3 and turnRightAvailable is set. A difference of exactly ±π/4 matches no branch,
     * so that link keeps its previous direction and sets no flag.
     */
    private void updateArrowDirections() {
        boolean turnLeftAvailable = false, turnRightAvailable = false, straightAvailable = false;
        RoadNode junction = this.getLastNode();
        float baseAngle = RoadCurves.getNodeAngle(junction);
        float outsAngle;
        for (int outsIdx = 0; outsIdx < junction.getNextCount(); outsIdx++) {
            NextLink outsLink = junction.getNextLink(outsIdx);
            outsAngle = RoadCurves.getNodeAngle(outsLink.getNode().getSegment().getLastNode());
            outsAngle = Geometry.angleDeltaRadians(baseAngle, outsAngle);
            
            if (outsAngle < (float) (Math.PI/4) && outsAngle > -(float) (Math.PI/4)) {
                outsLink.setIndex(2);
                straightAvailable = true;
            } else if (outsAngle > (float) (Math.PI/4)) {
                outsLink.setIndex(3);
                turnRightAvailable = true;
            } else if (outsAngle < -(float) (Math.PI/4)) {
                outsLink.setIndex(1);
                turnLeftAvailable = true;
            }
        }
        this.arrowRegion = pickCrossingRegion(turnLeftAvailable, turnRightAvailable, straightAvailable);

        if (arrowPoint == null) {
            arrowPoint = new WeightedPoint();
        }
        // The arrow sits at arrowScale of the lane length: 0.5 on a lane of length 200 puts it at
        // 100.
        RoadCurves.getRoadPositionAngle(this, this.arrowScale * getLength(), -1f, this.arrowPoint);
    }

    /**
     * The flag region wins over the alternate flag, which wins over the direction pattern. Custom
     * settings replace the computed directions, and reverseArrow picks lanePatternA over
     * lanePatternB.
     */
    private TextureRegion pickCrossingRegion(boolean left, boolean right, boolean straight) {
        final Assets resources = Assets.getInstance();
        if (flagArrow) {
            return resources.flagRegion;
        } else if (flagArrowAlt) {
            return resources.flagRegionAlt;
        } else {
            if (!defaultSettings) {
                left = leftArrow; straight = straightArrow; right = rightArrow;
            }
            if (reverseArrow) {
                return resources.lanePatternA.resolve(left, straight, right);
            } else {
                return resources.lanePatternB.resolve(left, straight, right);
            }
        }
    }

    @Override
    public VehicleKind[] getLaneTypes() {
        return vehicleKinds;
    }

    @Override
    public boolean isSpawnLeft() {
        return spawnLeft;
    }

    @Override
    public void setSpawnLeft(boolean check) {
        this.spawnLeft = check;
    }

    @Override
    public boolean isSpawnRight() {
        return spawnRight;
    }

    @Override
    public void setSpawnRight(boolean check) {
        this.spawnRight = check;
    }

    @Override
    public int getSpeedLimit() {
        return speedLimit;
    }

    @Override
    public void setSpeedLimit(int limit) {
        this.speedLimit = limit;
        
        setIcon(iconType, iconText);
    }

    @Override
	public void setActive(boolean active) {
	    super.setActive(active);
	    for (int idx = 0; idx < this.getNodeCount(); idx++) {
	        this.getNode(idx).onStart();
	    }
	}

    @Override
    public void save(DataWriter writer) {
        super.save(writer);
        writer.put("sl", spawnLeft);
        writer.put("sr", spawnRight);
        writer.put("s", speedLimit);
        if (defaultSettings) {
            writer.put("ao", -1);
        } else {
            // one decimal digit per custom arrow flag
            writer.put("ao", 
                    0 + (leftArrow ? 1 : 0) + (straightArrow ? 10 : 0) + (rightArrow ? 100 : 0) + (flagArrow ? 1000 : 0) + (flagArrowAlt ? 10000 : 0));
        }
        writer.putWithDefault("li", iconType, 0);
        writer.putWithDefault("smc", markerColorStart.getId(), PRIMARY_COLOR_ID);
        writer.putWithDefault("omc", markerColorEnd.getId(), SECONDARY_COLOR_ID);
        writer.putWithDefault("blc", blendIndex, 0);
        // The override is written only when set. load treats a missing or non-positive code as no
        // override.
        if (laneOverride != null) {
            writer.put("lc", laneOverride.getId());
        }
        writer.put("is", iconSize);
        writer.put("as", arrowScale);
        writer.put("ra", reverseArrow);
        writer.put("cv", curved);
        if (iconText != null) {
            // The icon text is stored encoded and load decodes it. A null text is not written, so
            // load then keeps the current value.
            writer.put("it", Units.encode(iconText));
        }
        writer.putWithDefault("ol", overtakeLevel, 2);
        writer.put("icc", this.iconColor.getId());
        writer.put("arc", this.crossingColor.getId());
    }

    @Override
    public void load(DataReader<Integer> reader, DataWriter writer) {
        super.load(reader, writer);
        overtakeLevel = writer.getInt("ol", overtakeLevel);
        reverseArrow = writer.getBoolean("ra", reverseArrow);
        curved = writer.getBoolean("cv", curved);
        iconSize = writer.getFloat("is", iconSize);
        arrowScale = writer.getFloat("as", arrowScale);
        spawnLeft = writer.getBoolean("sl", spawnLeft);
        spawnRight = writer.getBoolean("sr", spawnRight);
        speedLimit = writer.getInt("s", speedLimit);
        int flagsCode = writer.getInt("ao", -1);
        // Decoding reverses save. For 101: 101 % 10 = 1 sets left, 101 % 100 / 10 = 0 leaves
        // straight off, 101 % 1000 / 100 = 1 sets right, and both flag digits are 0.
        if (flagsCode < 0) {
            defaultSettings = true;
            rightArrow = leftArrow = straightArrow = false;
        } else {
            defaultSettings = false;
            leftArrow = (flagsCode % 10) == 1;
            straightArrow = (flagsCode % 100 / 10) == 1;
            rightArrow = (flagsCode % 1000 / 100) == 1;
            flagArrow = (flagsCode % 10000 / 1000) == 1;
            flagArrowAlt = (flagsCode / 10000) == 1;
        }
        // Only the icon type and text are restored here; the icon region and label are rebuilt
        // when setIcon runs, as resolveReferences does.
        iconText = writer.getString("it", iconText);
        if (iconText != null) iconText = Units.decode(iconText);
        iconType = writer.getInt("li", 0);
        markerColorStart = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("smc", PRIMARY_COLOR_ID));
        markerColorEnd = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("omc", SECONDARY_COLOR_ID));
        // setBlendIndex is used instead of assigning the field, so modeRegion and modeOption match
        // the loaded index.
        setBlendIndex(writer.getInt("blc", 0));
        int laneCode = writer.getInt("lc", -1);
        if (laneCode > 0) {
            setLaneOverride(LaneColor.findById(laneColors, laneCode));
        }
        iconColor = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("icc", iconColor.getId()));
        crossingColor = LaneColor.findById(DrawContext.ALL_OPTIONS, writer.getInt("arc", crossingColor.getId()));
    }

    @Override
	public void resolveReferences(DataReader<Integer> reader) {
	    super.resolveReferences(reader);
	    this.setIcon(iconType, iconText);
	}

    @Override
    public boolean isDefaultSettings() {
        return defaultSettings;
    }

    @Override
    public void setDefaultSettings(boolean defaultSettings) {
        this.defaultSettings = defaultSettings;
    }

    @Override
    public boolean isLeftArrow() {
        return leftArrow;
    }

    @Override
    public void setLeftArrow(boolean leftArrow) {
        this.leftArrow = leftArrow;
    }

    @Override
    public boolean isRightArrow() {
        return rightArrow;
    }

    @Override
    public void setRightArrow(boolean rightArrow) {
        this.rightArrow = rightArrow;
    }

    @Override
    public boolean isStraightArrow() {
        return straightArrow;
    }

    @Override
    public void setStraightArrow(boolean straightArrow) {
        this.straightArrow = straightArrow;
    }

    @Override
    public boolean isFlagArrow() {
        return flagArrow;
    }

    @Override
    public void setFlagArrow(boolean flagArrow) {
        this.flagArrow = flagArrow;
    }

    @Override
    public boolean isFlagArrowAlt() {
        return flagArrowAlt;
    }

    @Override
    public void setFlagArrowAlt(boolean flagArrowAlt) {
        this.flagArrowAlt = flagArrowAlt;
    }

    @Override
    public boolean isReverseArrow() {
        return reverseArrow;
    }

    @Override
    public void setReverseArrow(boolean reverseArrow) {
        this.reverseArrow = reverseArrow;
    }

    @Override
    public boolean isCurved() {
        return curved;
    }

    @Override
    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    /**
     * Types 2 to 5, 7 and 8 map to fixed regions, type 6 builds a text label through updateIcon,
     * and 0 removes the region. Any other value stores the new type but keeps the previous region.
     * Type 1 picks a speed icon by dividing the unit index by 5 with integer division: an index of
     * 12 selects speedIcons[2].
     */
    public void setIcon(int i, String text) {
        iconType = i;
        iconText = text;
        switch(i) {
            case 0:
                iconRegion = null; break;
            case 1: 
                // The unit setting decides whether the limit is converted as km/h or as mph before
                // the icon index is taken.
                if (Game.getInstance().isMetric()) {
                    SpeedUnit speed = SpeedUnit.ofKmh(speedLimit);
                    iconRegion = Assets.getInstance().speedIcons[speed.getSpeed() / 5];
                } else {
                    SpeedUnit speed = SpeedUnit.ofMph(speedLimit);
                    iconRegion = Assets.getInstance().speedIcons[speed.getCost() / 5];
                }
                break;
            case 2: iconRegion = Assets.getInstance().iconSpeed2; break;
            case 3: iconRegion = Assets.getInstance().iconSpeed3; break;
            case 4: iconRegion = Assets.getInstance().iconSpeed4; break;
            case 5: iconRegion = Assets.getInstance().iconSpeed5; break;
            case 6: updateIcon(); break;
            case 7: iconRegion = Assets.getInstance().iconSpeed7; break;
            case 8: iconRegion = Assets.getInstance().iconSpeed8; break;
        }
    }
    
    public String getIconText() {
        return iconText; 
    }
    
    /**
     * Only stores the value; the icon moves the next time updateIcon runs, which refreshMarkings
     * does.
     */
    public void setIconSize(float size) {
        iconSize = size;
    }
    
    public float getIconSize() {
        return iconSize;
    }

    /**
     * Only stores the value; the arrow moves the next time updateArrowDirections runs.
     */
    public void setArrowScale(float scale) {
        this.arrowScale = scale;
    }
    
    public float getArrowScale() {
        return arrowScale;
    }
    
    public int getIconType() {
        return iconType; 
    }

    @Override
    public LaneRuleOption getMarkerColorEnd() {
        return markerColorEnd;
    }

    @Override
    public void setMarkerColorEnd(LaneRuleOption color) {
        this.markerColorEnd = color;        
    }

    @Override
    public LaneRuleOption getMarkerColorStart() {
        return markerColorStart;
    }

    @Override
    public void setMarkerColorStart(LaneRuleOption color) {
        this.markerColorStart = color;            
    }
    
    @Override
    public int getBlendIndex() {
        return blendIndex;
    }
    
    @Override
    public void setBlendIndex(int index) {
        blendIndex = index;
        switch(index) {
            case 1 : 
                modeRegion = Assets.getInstance().modeNormal; 
                modeOption = DrawContext.SecondaryColor;
                break;
            case 2 : 
                modeRegion = Assets.getInstance().modeFast;
                modeOption = DrawContext.PrimaryColor;
                break;
            case 3 : 
                modeRegion = Assets.getInstance().modeSlow;
                modeOption = DrawContext.PrimaryColor;
                break;
            case 4 : 
                modeRegion = Assets.getInstance().modeBus;
                modeOption = DrawContext.PrimaryColor;
                break;
            case 5 : 
                modeRegion = Assets.getInstance().modeTram;
                modeOption = DrawContext.PrimaryColor;
                break;
            case 6 : 
                modeRegion = Assets.getInstance().modeBus;
                modeOption = DrawContext.SecondaryColor;
                break;
            case 7 : 
                modeRegion = Assets.getInstance().modeTram;
                modeOption = DrawContext.SecondaryColor;
                break;
            case 8 : 
                modeRegion = null;
                break;
            default: 
                modeRegion = Assets.getInstance().modeNormal;
                modeOption = DrawContext.PrimaryColor;
        }
    }
    
    @Override
    public LaneColor getLaneOverride() {
        return laneOverride;
    }
    
    @Override
    public void setLaneOverride(LaneColor color) {
        // The given color must be a LaneRuleOption, or the cast throws ClassCastException. Passing
        // null clears the override.
        this.laneOverride = (LaneRuleOption)color;
    }    
    
    public int getWireMode() {
        return overtakeLevel;
    }
    public void setWireMode(int level) {
        overtakeLevel = level;
    }
    
    public LaneRuleOption getIconColor() {
        return iconColor;
    }
    public void setIconColor(LaneRuleOption option) {
        this.iconColor = option;
    }
    
    public LaneRuleOption getCrossingColor() {
        return crossingColor;
    }
    public void setCrossingColor(LaneRuleOption option) {
        this.crossingColor = option;
    }
	
	@Override
	public void copyStateFrom(RoadElement sourceRoad) {
	    super.copyStateFrom(sourceRoad);
	    
        if (sourceRoad  instanceof LaneElement) {
            final LaneElement lane = (LaneElement) sourceRoad;
            this.speedLimit = lane.speedLimit;
            this.spawnLeft = lane.spawnLeft;
            this.spawnRight = lane.spawnRight;
            this.arrowScale = lane.arrowScale;
            this.defaultSettings = lane.defaultSettings;
            this.flagArrow = lane.flagArrow;
            this.flagArrowAlt = lane.flagArrowAlt;
            this.reverseArrow = lane.reverseArrow;
            this.curved = lane.curved;
            this.leftArrow = lane.leftArrow;
            this.straightArrow = lane.straightArrow;
            this.rightArrow = lane.rightArrow;
            this.iconText = lane.iconText;
            this.iconRegion = lane.iconRegion;
            // iconSize is rescaled to this lane's length. If this lane has no nodes, it is kept as
            // a fraction of the source length. If the source has no nodes, that fraction is turned
            // back into a distance. Otherwise it is scaled in proportion: 20 on a source of length
            // 100 becomes 10 on a lane of length 50.
            if (getNodeCount() == 0) {
                iconSize = lane.iconSize/sourceRoad.getLength();
            } else {
                if (sourceRoad.getNodeCount() == 0) {
                    iconSize = lane.iconSize*getLength();
                } else {
                    iconSize = ((lane.iconSize / sourceRoad.getLength())*getLength());
                }
            }
            this.iconType = lane.iconType;
            this.markerColorEnd = lane.markerColorEnd;
            this.markerColorStart = lane.markerColorStart;
            this.blendIndex = lane.blendIndex;
            
            this.laneOverride = lane.laneOverride;
            this.modeOption = lane.modeOption;
            this.modeRegion = lane.modeRegion;
    
            this.overtakeLevel = lane.overtakeLevel;
            this.crossingColor = lane.crossingColor;
            this.iconColor = lane.iconColor;
        }
	}

    @Override
    public void refreshState(boolean removedNode) {
        crosswalkRegion = null;
        super.refreshState(removedNode);
    }

    @Override
    public boolean isPreviewable() {
        return true;
    }

    @Override
    public boolean hasExtraNodes() {
        return true;
    }

    @Override
    public boolean hasConnections() {
        return true;
    }
}
