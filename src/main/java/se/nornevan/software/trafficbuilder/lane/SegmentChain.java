/*
 * Vehicle made of a lead StoppableVehicle followed by an ordered array of ChainLink segments that
 * it tows. setSegments must run before start, reset or any per-frame call, because those index
 * segments directly, and an empty array fails at its last element. start lays each link out behind
 * the lead along the current road element and wires each tow point to the next link's front;
 * createBody then joins the physics bodies front to back. Per-frame work, drawing and disposal go
 * to the lead and then to every link, and getTransform returns one group holding all their
 * transforms. Inner ChainLink instances take their signalling, acceleration and route end from the
 * enclosing chain.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.geom.transform.CompositeTransform;
import se.nornevan.software.trafficbuilder.game.physics.PhysicsManager;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class SegmentChain extends StoppableVehicle {
    private static final Vector2 tmpVector = new Vector2();
    /**
     * Ordered front to back; the last link's rear is the chain's rear.
     */
    private ChainLink[] segments;
    /**
     * Whole-chain length computed in start and reported by getWidth; it is 0 until start runs.
     */
    protected float segmentLength;
    private CompositeTransform shape;

    public SegmentChain(
            VehicleKind p_type,
            TileInfo p_info,
            RenderContext p_parentNode,
            SpawnLane p_lane) {
        super(p_type, p_info, p_parentNode, p_lane);
    }

    public void setSegments(ChainLink[] p_segments) {
        setSegments(p_segments, true);
    }

    /**
     * The group has one slot more than the links: the lead's own transform first, then each
     * link's. Only the last link gets p_reversed; the one-argument overload passes true.
     */
    public void setSegments(ChainLink[] p_segments, boolean p_reversed) {
        segments = p_segments;

        Transform[] trasforms = new Transform[segments.length + 1];
        // super is used because this class's getTransform returns the whole group, not the lead's
        // own transform.
        trasforms[0] = super.getTransform(true);

        for (int i = 0; i < segments.length; i++) {

            if (i < segments.length - 1) {
                segments[i].setTowPoint(segments[i + 1].getFrontPosition());
            }

            trasforms[i + 1] = segments[i].getTransform(true);
        }

        shape = new CompositeTransform(trasforms);
        p_segments[p_segments.length - 1].reversed = p_reversed;
    }

    @Override
    public void start(Track p_track) {
        super.start(p_track);

        // Must follow super.start, which sets the current road element used for the layout.
        RoadElement e = getCurrentSegment();
        RoadNode s = e.getNode(0);
        RoadNode ee = e.getNode(1);
        tmpVector.set(ee.x - s.x, ee.y - s.y);

        // The lead tows the first link.
        setTowPoint(segments[0].getFrontPosition());

        // super.getWidth is the lead alone, since getWidth here returns the chain length. sum goes
        // down by each part's width minus its origin and length; with a lead of origin 10 and
        // width 40 it starts at -30.
        float sum = super.getOriginX() - super.getWidth();

        for (int i = 0; i < segments.length; i++) {
            // Links without their own colour take the lead's tint.
            if (!segments[i].spec.hasOwnColor()) {
                segments[i].frontTint.set(frontTint);
            }
            segments[i].start(p_track);
            tmpVector.setLength(sum);
            segments[i].getFrontPosition().set(
                    s.x - tmpVector.x + getOffsetX(),
                    s.y - tmpVector.y + getOffsetY());
            // Continuing the example, a link with length 5, origin 8 and width 30 moves sum from
            // -30 to -47.
            sum += segments[i].getLength() + segments[i].getOriginX() - segments[i].getWidth();

            if (i == (segments.length - 1)) {
                tmpVector.setLength(segments[i].getWidth() - segments[i].getOriginX() - segments[i].getLength());
                segments[i].getRearPosition().set(
                        segments[i].getFrontPosition().x - tmpVector.x,
                        segments[i].getFrontPosition().y - tmpVector.y);
            } else {
                segments[i].setTowPoint(segments[i + 1].getFrontPosition());
            }
        }

        // Continuing with a last link of origin 8 and a lead length of 5: 47 + 8 + 5 = 60.
        segmentLength = -sum + segments[segments.length - 1].getOriginX() + super.getLength();

        // The lead's own rear is tied to the first link's front; super is used because
        // getRearPosition is overridden to return the last link's rear.
        super.getRearPosition().set(segments[0].getFrontPosition());
        for (int i = 0; i < segments.length; i++) {
            if (i < segments.length - 1) {
                segments[i].getRearPosition().set(segments[i + 1].getFrontPosition());
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        for (int i = 0; i < segments.length; i++) {
            segments[i].reset();
        }
    }

    @Override
    public float getWidth() {
        return segmentLength;
    }

    @Override
    public float getOriginX() {
        return segments[segments.length - 1].getOriginX();
    }

    @Override
    public Vector2 getRearPosition() {
        return segments[segments.length - 1].getRearPosition();
    }

    /**
     * Nothing moves once the chain has reached the end of its route. Links update from back to
     * front, each forced to the lead's speed, before the lead itself.
     */
    @Override
    public void updatePhysics(float p_delta) {
        if (isAtEndOfRoute()) {
        } else {
            for (int i = segments.length - 1; i >= 0; i--) {
                if (!segments[i].isAtEndOfRoute()) {
                    segments[i].setSpeed(getSpeed());
                    segments[i].updatePhysics(p_delta);
                }
            }

            super.updatePhysics(p_delta);
        }
    }

    @Override
    public void syncPosition() {
        super.syncPosition();
        for (int i = 0; i < segments.length; i++) {
            segments[i].syncPosition();
        }
    }

    @Override
    protected void updateLayerPosition() {
        super.updateLayerPosition();
        for (int i = 0; i < segments.length; i++) {
            segments[i].updateLayerPosition();
        }
    }

    @Override
    public void step(float delta) {
        super.step(delta);
        for (int i = 0; i < segments.length; i++) {
            segments[i].step(delta);
        }
    }

    @Override
    public void drawSprites(int layer, DrawContext p_draw) {
        // The colour is reset before each link so the lead's colour changes do not carry over;
        // layer filtering happens here because the chain's isOnLayer always answers true.
        if (isEngineOnLayer(layer)) { // Front engine, then wagons
            super.drawSprites(layer, p_draw);
        }
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].isOnLayer(layer)) {
                p_draw.resetColor();
                segments[i].drawSprites(layer, p_draw);
            }
        }
    }

    @Override
    public void applyLighting(int p_lightingType, DrawContext p_draw) {
        if (isEngineOnLayer(p_lightingType)) {
            super.applyLighting(p_lightingType, p_draw);
        }
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].isOnLayer(p_lightingType)) {
                p_draw.resetColor();
                segments[i].applyLighting(p_lightingType, p_draw);
            }
        }
    }

    @Override
    public void createBody(GameContext p_parentNode) {
        // Remembers whether a body existed before the call; only the first creation builds the
        // link bodies and joints.
        boolean keepb = hasBody();

        super.createBody(p_parentNode);

        if (keepb) {
            return;
        }

        for (int i = 0; i < segments.length; i++) {
            segments[i].createBody(p_parentNode);
        }

        Body parentBody = body;

        float segLen = 0;
        for (int i = 0; i < segments.length; i++) {
            ChainLink link = segments[i];

            // Each link adds its width minus its origin and length. If link A (30, 8, 5) has no
            // body and link B (20, 5, 5) has one, A's 17 and B's 10 give a joint value of 27 ×
            // 0.05 = 1.35.
            segLen += link.getWidth() - link.getOriginX() - link.getLength();

            // Links without a body are joined through the next link that has one
            if (segments[i].body != null) {

                com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef jointDef = new com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef();

                jointDef.bodyA = parentBody;
                jointDef.bodyB = link.body;
                jointDef.collideConnected = false;
                jointDef.localAnchorB.set(segLen * 0.05F, 0);

                PhysicsManager.getInstance().getWorld().createJoint(jointDef);

                // The next joint hangs from this link, and its length count starts over.
                parentBody = link.body;
                segLen = 0;
            }
        }
    }

    @Override
    public Transform getTransform(boolean p_useWorldCoordinates) {
        // Refreshes the lead and each link, then returns the group from setSegments; this is null
        // before setSegments runs.
        super.getTransform(p_useWorldCoordinates);

        for (int i = 0; i < segments.length; i++) {
            segments[i].getTransform(p_useWorldCoordinates);
        }

        return shape;
    }

    @Override
    public void dispose() {
        super.dispose();
        for (int i = 0; i < segments.length; i++) {
            segments[i].dispose();
        }
    }

    /**
     * The lead's own layer test, bypassing the override below.
     */
    protected boolean isEngineOnLayer(int layer) {
        return super.isOnLayer(layer);
    }

    @Override
    public boolean isOnLayer(int layer) {
        // Always true so the chain is drawn on every layer; the engine and each link are filtered
        // in drawSprites and applyLighting.
        return true;
    }

    /**
     * Tail link whose width is the length it was given and whose transform is empty, so it adds
     * nothing to the group; it is built with no render parent.
     */
    public class Terminal extends ChainLink {
        private final int endLength;

        public Terminal(int p_segmentLength) {
            this(p_segmentLength, Assets.getInstance().terminalInfo);
        }

        public Terminal(int p_segmentLength, TileInfo p_info) {
            super(p_info, SegmentChain.this.renderContext, p_segmentLength);
            endLength = p_segmentLength;
        }

        @Override
        public float getWidth() {
            return endLength;
        }

        @Override
        public boolean isCollidable() {
            return !hasBody() && super.isCollidable();
        }

        @Override
        public Transform getTransform(boolean p_useWorldCoordinates) {
            return EmptyTransform.getInstance();
        }
    }

    /**
     * Needs an enclosing chain and reads its kind and lane, so it must be created after the
     * chain's own constructor has set them.
     */
    public class ChainLink extends StoppableVehicle {
        /**
         * Set only by setSegments, and only on the last link.
         */
        private boolean reversed = false;

        public ChainLink(TileInfo p_info, RenderContext p_parentNode) {
            super(SegmentChain.this.getType(), p_info, p_parentNode, SegmentChain.this.spawnLane);
        }

        public ChainLink(TileInfo p_info, RenderContext p_parentNode, int p_segmentLength) {
            super(SegmentChain.this.getType(), p_info, p_parentNode, SegmentChain.this.spawnLane, p_segmentLength);
        }

        @Override
        public Vehicle getLeader() {
            return SegmentChain.this;
        }

        @Override
        public boolean isAtEndOfRoute() {
            return getLeader().isAtEndOfRoute();
        }

        @Override
        protected boolean isLeftBlinking() {
            return SegmentChain.this.isLeftBlinking();
        }

        @Override
        protected boolean isRightBlinking() {
            return SegmentChain.this.isRightBlinking();
        }


        @Override
        protected boolean isStopLightOn() {
            return SegmentChain.this.isStopLightOn();
        }


        @Override
        public float getAccelX() {
            return SegmentChain.this.getAccelX();
        }

        @Override
        public float getAccelY() {
            return SegmentChain.this.getAccelY();
        }

        @Override
        public boolean isOnLayer(int p_layer) {
            // A reversed link draws on the same layer as the link before it, or as the lead when
            // it is the only link.
            if (reversed) {
                if (SegmentChain.this.segments.length == 1) {
                    return SegmentChain.this.isEngineOnLayer(p_layer);
                }

                return SegmentChain.this.segments[SegmentChain.this.segments.length - 2].isOnLayer(p_layer);
            }
            return super.isOnLayer(p_layer);
        }

    }
}
