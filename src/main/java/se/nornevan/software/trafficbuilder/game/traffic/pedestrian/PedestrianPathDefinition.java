/*
 * A crosswalk road element for pedestrian lanes. refreshConnections looks at the neighbouring
 * segments to decide whether each end gets a node light and whether the crossing touches a traffic
 * lane. The draw callbacks then pick assets by comparing rank or node layer with the zoom level.
 * With the lamp on, a shared RoadSegmentState and two DummyController lights, one per end, are
 * built in load or onEvent and drawn in three passes: base, top and overlay. The variant selects
 * the crosswalk sprite and is saved together with the lamp id.
 */
package se.nornevan.software.trafficbuilder.game.traffic.pedestrian;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.DummyController;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class PedestrianPathDefinition extends ColorModel {
    
    /**
     * getLaneTypes returns this shared array as is, so callers must not modify it.
     */
    private static final VehicleClass.VehicleKind[] PEDESTRIAN_TYPES = new VehicleClass.VehicleKind[] {VehicleClass.VehicleKind.PEDESTRAIN};
    /**
     * The normal draw colour darkened by 0.1. It is used for flat crosswalks and node pieces at or
     * near the zoom level.
     */
    private static final Color LANE_COLOR = ColorEffect.brighten(DrawContext.NORMAL.getColor(), -0.1f);

    private TextureRegion sprite;
    private boolean leftTurn;
    private boolean rightTurn;
    private boolean active;
    /**
     * Defaults to 2, and the constructor applies it so that sprite is set before any drawing.
     */
    private int variant = 2;

    /**
     * setLamp creates this lazily, and both lights share it as their signal. It stays null while
     * the lamp has never been turned on.
     */
    private RoadSegmentState signal;
    /**
     * Taken from IdGenerator for each instance but replaced by the saved value in load. Both
     * lights use it as their id.
     */
    private int colorId = IdGenerator.nextId();
    /**
     * lightA sits at the first node and lightB at the last. Both stay null until load or onEvent
     * runs with the lamp on.
     */
    private DummyController lightA;
    private DummyController lightB;

    public PedestrianPathDefinition(RoadElementType type) {
    	super(type);

        setWidth(36);
        this.setVariant(variant);
    }

    @Override
    public int getWidthValue() {
        // For example, at zoom level 3, rank 2 gives width plus 2 (38 with the default 36), while
        // rank 3 or higher gives the plain width.
        if (getRank() < Settings2.getInstance().getZoomLevel()) {
            return getWidth() + 2;
        } else {
            return getWidth();
        }
    }

    @Override
    public void onEnter(DrawContext c) {
        int zoomLevel = Settings2.getInstance().getZoomLevel();

        // Lower ranks are lightly colored
        if (getRank() == zoomLevel) {
            c.setTint(LANE_COLOR);
            drawBackground(Assets.getInstance().crosswalkBase, c);
        } else if (getRank() < zoomLevel) {
            c.setTint(Assets.LOWER_LAYER_TINT);
            drawBackground(Assets.getInstance().crosswalkBase, c);
        } else {
            c.setColor(DrawContext.SHADOW);
            this.drawBackground(Assets.getInstance().crosswalkShadow, c);
            c.setColor(DrawContext.ELEVATED);
            this.drawHighlight(Assets.getInstance().crosswalkRaised, c, 0, -1.5f);
        }

        if (leftTurn) {
            drawNodeLight(this.getFirstNode(), c);
        }
        if (rightTurn) {
            drawNodeLight(this.getLastNode(), c);
        }
    }

    /**
     * Draws a square node piece of side getWidth centred on the node. At zoom 4, layer 5 or above
     * gets a shadow plus a raised piece 1.5 higher, layers 2 to 4 get the flat base, and layer 1
     * or lower draws nothing.
     */
    private void drawNodeLight(RoadNode node, DrawContext c) {
        int zoomLevel = Settings2.getInstance().getZoomLevel();

        float half = this.getWidth() / 2;
        if (node.getLayer() > zoomLevel) {
            // Shadow
            c.setColor(DrawContext.SHADOW);
            c.getBatch().draw(Assets.getInstance().crossingNodeShadow, node.x - half, node.y - half, this.getWidth(), this.getWidth());
            // Above
            c.setColor(DrawContext.ELEVATED);
            c.getBatch().draw(Assets.getInstance().crossingNodeRaised, node.x - half, node.y - half - 1.5f, this.getWidth(), this.getWidth());
        } else if(node.getLayer() >= zoomLevel - 2) {
            c.setTint(LANE_COLOR);
            c.getBatch().draw(Assets.getInstance().crossingNodeBase, node.x - half, node.y - half, this.getWidth(), this.getWidth());
        }
    }

    @Override
    public void onExit(DrawContext c) {
        // Only when active does it draw the overlay pieces on lit ends whose node layer is at most
        // two levels below zoom, then the stripe overlay.
        if (isActive()) {
            c.setColor(DrawContext.NORMAL);
            int zoomLevel = Settings2.getInstance().getZoomLevel();
            float half = this.getWidth() / 2;
            c.setColor(DrawContext.NORMAL);

            RoadNode node = this.getFirstNode();
            if (leftTurn && node.getLayer() >= zoomLevel - 2) {
                c.getBatch().draw(Assets.getInstance().crossingNodeOverlay, node.x - half, node.y - half, this.getWidth(), this.getWidth());
            }
            node = this.getLastNode();
            if (rightTurn && (node.getLayer() >= zoomLevel - 2)) {
                c.getBatch().draw(Assets.getInstance().crossingNodeOverlay, node.x - half, node.y - half, this.getWidth(), this.getWidth());
            }

            // Rank parity picks the stripe overlay, so adjacent ranks alternate: rank 4 uses the
            // even overlay and rank 3 the odd one.
            if ((getRank() % 2) == 0) {
                this.drawBackground(Assets.getInstance().crosswalkEvenOverlay, c);
            } else {
                this.drawBackground(Assets.getInstance().crosswalkOddOverlay, c);
            }
        }
    }

    @Override
    public void onConnect(DrawContext c) {
        // isActive() is inherited state. The active field comes from refreshConnections and is
        // true only when a link reaches a traffic lane. Both must hold before the crosswalk sprite
        // is drawn.
        if (this.isActive() && active) {
            // Draw crosswalk
            c.setColor(DrawContext.NORMAL);
            this.drawBackground(this.sprite, c);
        }
    }

    @Override
    public void onRender(DrawContext c) {
        super.onRender(c);

        // At zoom 3, ranks 0 and 1 get the lower-layer highlight and ranks 2 and up draw the light
        // bases. Drawing the lamp assumes lightA and lightB already exist.
        if (getRank() < Settings2.getInstance().getZoomLevel() - 1) {
            c.setTint(Assets.LOWER_LAYER_TINT);
            this.drawHighlight(Assets.getInstance().crosswalkLowerLayer, c, 0, -2);
        } else {
            // Draw the crossing lights
            if (this.isLamp()) {
                lightA.drawBase(c, null);
                lightB.drawBase(c, null);
            }
        }
    }

    @Override
    public void onTrigger(DrawContext c) {
    	super.onTrigger(c);

    	// Uses the same rank cutoff as onRender, so a light's base, top and overlay are all drawn
    	// or none of them are.
    	if (getRank() >= Settings2.getInstance().getZoomLevel() - 1 && this.isLamp()) {
            lightA.drawTop(c, null);
            lightB.drawTop(c, null);
        }
    }

    @Override
    public void onFrame(DrawContext c) {
        super.onFrame(c);

        if (getRank() >= Settings2.getInstance().getZoomLevel() - 1 && this.isLamp()) {
            // The overlay pass also uses the same cutoff, which keeps the three light passes in
            // step.
            lightA.drawOverlay(c, null);
            lightB.drawOverlay(c, null);
        }
    }

    @Override
    public VehicleClass.VehicleKind[] getLaneTypes() {
    	return PEDESTRIAN_TYPES;
    }

    @Override
    public void refreshConnections() {
        super.refreshConnections();
        // Light at the first node, unless another segment there lines up with this one
        leftTurn = (getFirstNode().getSegment() == this);
        if (leftTurn) {
            // Check incoming segments
            for (int i = 0; i < this.getFirstNode().getPrevCount(); i++) {
                RoadElement seg = this.getFirstNode().getPrevLink(i).getNode().getSegment();
                // The absolute angle is compared with 0 and pi at a tolerance of 0.1, so a segment
                // running the same way or directly opposite counts as lined up. For example, an
                // angle of 3.10 clears the flag, and the loop stops at the first match.
                float angle = Math.abs(Geometry.angleDeltaRadians(seg.getEndOffset(), this.getStartOffset()));
                if (seg != this && Geometry.isWithin(angle, 0, 0.1f) || Geometry.isWithin(angle, 3.1415927f, 0.1f)) {
                    leftTurn = false;
                    break;
                }
            }
            // Check outgoing segments
            for (int i = 0; i < this.getFirstNode().getNextCount(); i++) {
                RoadElement seg = this.getFirstNode().getNextLink(i).getNode().getSegment();
                // Outgoing segments are compared by their start offset, while incoming ones use
                // their end offset.
                float angle = Math.abs(Geometry.angleDeltaRadians(seg.getStartOffset(), this.getStartOffset()));
                if (seg != this && Geometry.isWithin(angle, 0, 0.1f) || Geometry.isWithin(angle, 3.1415927f, 0.1f)) {
                    leftTurn = false;
                    break;
                }
            }
        }

        // Light at the last node, unless another segment there lines up with this one
        rightTurn = (getLastNode().getSegment() == this);
        if (rightTurn) {
            // Check incoming segments
            for (int i = 0; i < this.getLastNode().getPrevCount(); i++) {
                RoadElement seg = this.getLastNode().getPrevLink(i).getNode().getSegment();
                float angle = Math.abs(Geometry.angleDeltaRadians(seg.getEndOffset(), this.getEndOffset()));
                if (seg != this && Geometry.isWithin(angle, 0, 0.1f) || Geometry.isWithin(angle, 3.1415927f, 0.1f)) {
                    rightTurn = false;
                    break;
                }
            }
            // Check outgoing segments
            for (int i = 0; i < this.getLastNode().getNextCount(); i++) {
                RoadElement seg = this.getLastNode().getNextLink(i).getNode().getSegment();
                float angle = Math.abs(Geometry.angleDeltaRadians(seg.getStartOffset(), this.getEndOffset()));
                if (seg != this && Geometry.isWithin(angle, 0, 0.1f) || Geometry.isWithin(angle, 3.1415927f, 0.1f)) {
                    rightTurn = false;
                    break;
                }
            }
        }

        // Set active flag
        active = false;
        // Every link is cast to Connector. The flag turns true as soon as one link leads to a
        // traffic lane, and stays false when there are no links.
        for (int i = 0; i < getLinks().size(); i++) {
            Connector con = (Connector) getLinks().get(i);
            if (con.getOther(this).getNetwork() == RoadElementType.TRAFFIC_LANE) {
                active = true;
                break;
            }
        }
    }

    @Override
    public void setLamp(boolean flag) {
        super.setLamp(flag);
        // The signal is created once and kept if the lamp is later turned off, so lights rebuilt
        // afterwards reuse the same state.
        if (flag && this.signal == null) {
            this.signal = new RoadSegmentState();
        }
    }

    @Override
    public RoadSegmentState getAnchor() {
        return signal;
    }

    /**
     * The light at the first node; null until load or onEvent has built it with the lamp on.
     */
    public DummyController getLightA() {
        return lightA;
    }

    @Override
    public void save(DataWriter writer) {
    	super.save(writer);

        // Keys are written only when they apply, and load falls back to the current values when a
        // key is missing.
        if (this.isLamp()) {
            writer.put("t1", Integer.valueOf(this.colorId));
        }
        if (this.isTurnable()) {
            writer.put("cv", Integer.valueOf(this.variant));
        }
    }

    @Override
    public void load(DataReader<Integer> accessor, DataWriter reader) {
    	super.load(accessor, reader);

        this.colorId = reader.getInt("t1", colorId);
        // Re-applies the lamp flag so the signal exists before the lights are bound to it below.
        this.setLamp(this.isLamp());
        this.setVariant(reader.getInt("cv", this.variant));

        if (this.isLamp()) {
            // Both lights get the same id, but only lightA goes into the accessor, so a lookup by
            // that id resolves to lightA.
            lightA = new DummyController();
            lightA.setId(colorId);
            lightA.setLight(true, signal);
            accessor.put(colorId, lightA);

            lightB = new DummyController();
            lightB.setId(colorId);
            lightB.setLight(true, signal);
        }
    }

    public int getVariant() {
        return variant;
    }

    public void setVariant(int variant) {
        this.variant = variant;
        // Case 2 shares its branch with default, so an unknown variant also gets style 2 while the
        // field keeps the given number.
        switch(this.variant) {
            case 0:
                this.sprite = Assets.getInstance().crosswalkStyle0;
                break;
            case 1:
                this.sprite = Assets.getInstance().crosswalkStyle1;
                break;
            case 2:
            default:
                this.sprite = Assets.getInstance().crosswalkStyle2;
                break;
            case 3:
                this.sprite = Assets.getInstance().crosswalkStyle3;
                break;
            case 4:
                this.sprite = Assets.getInstance().crosswalkStyle4;
                break;
        }
    }

    @Override
    public void onEvent(GameContext c) {
        super.onEvent(c);

        // Create controller object
        if (this.isLamp()) {
            // Existing lights are reused and only their placement is refreshed, so repeated events
            // create no new objects.
            if (this.lightA == null) {
                this.lightA = new DummyController();
                this.lightA.setId(colorId);
            }
            // The level is half the rank, rounded up: rank 3 gives 2, rank 4 gives 2 and rank 5
            // gives 3.
            this.lightA.setLayer((int) Math.ceil(getRank() / 2.0f));
            this.lightA.setOffset(getWidth() / 2, getWidth() / 2);
            // Geometry.TMP is shared scratch, read straight after it is written. lightA faces from
            // the first node toward the second, which needs at least two nodes.
            Geometry.differenceInto(this.getNode(0), this.getNode(1), Geometry.TMP);
            this.lightA.setRotation(Geometry.TMP.angleDeg());
            this.lightA.setPosition(this.getNode(0));
            this.lightA.setLight(true, this.signal);
            this.lightA.setEnabled(true);
            // Register
            c.getTrafficLightNodes().add(this.lightA);

            if (this.lightB == null) {
                this.lightB = new DummyController();
                this.lightB.setId(colorId);
            }
            this.lightB.setLayer((int) Math.ceil(getRank() / 2.0f));
            this.lightB.setOffset(getWidth() / 2, getWidth() / 2);
            // lightB faces from the last node back toward the second-last, opposite to lightA.
            Geometry.differenceInto(this.getNode(this.getNodeCount() - 1), this.getNode(this.getNodeCount() - 2), Geometry.TMP);
            this.lightB.setRotation(Geometry.TMP.angleDeg());
            this.lightB.setPosition(this.getNode(this.getNodeCount() - 1));
            this.lightB.setLight(true, this.signal);
            this.lightB.setEnabled(true);
            // Register
            c.getTrafficLightNodes().add(this.lightB);

            // Add this pedestrian controller to the signal
            signal.setStartController(this.lightA);
            signal.setEndController(this.lightB);
        } else {
            // With the lamp off, existing lights are disabled and dropped from the controllers but
            // kept, so turning the lamp on again reuses them.
            if (lightA != null) {
                this.lightA.setEnabled(false);
                c.getTrafficLightNodes().remove(this.lightA);
            }
            if (lightB != null) {
                this.lightB.setEnabled(false);
                c.getTrafficLightNodes().remove(this.lightB);
            }
        }
    }

    @Override
    public void onDisconnect(DrawContext c) {
        // No need to execute logic
    }

	@Override
	public void copyStateFrom(RoadElement element) {
        super.copyStateFrom(element);

		// Copies only the sprite and variant, and only from another crosswalk. The lamp id, the
		// lights and the signal stay with this instance.
		if (element instanceof PedestrianPathDefinition) {
            PedestrianPathDefinition def = (PedestrianPathDefinition)element;
            this.sprite = def.sprite;
            this.variant = def.variant;
		}
	}
}
