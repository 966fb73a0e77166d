/*
 * A pedestrian that walks its track as an animated sprite and switches to a Box2D body once it
 * becomes physics-driven. While walking, update advances the walk frames and step marks the box
 * collision shape dirty whenever the centre moves. getCollisionShape then moves the shape to the
 * current position and clears the flag. process creates the dynamic body, step copies its position
 * and angle back on every tick, and remove destroys it. A physics-driven pedestrian is drawn as a
 * ragdoll sprite in the shadow pass instead of the walk frames.
 */
package se.nornevan.software.trafficbuilder.game.traffic.pedestrian;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.physics.PhysicsManager;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.engine.draw.transform.RectTransform;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.graphics.ImageSprite;

public class PhysicsVehicle extends Vehicle {

    /**
     * A static scratch vector shared by all instances, used only to compute the facing angle in
     * update.
     */
    private static final Vector2 SHAPE = new Vector2();

    private final TextureRegion[] frames;
    private float frameTime = 0.1f;
    private float frameElapsed = 0f;
    private int frameIndex = 0;
    /**
     * The ragdoll sprite is picked once at random and used only while the pedestrian is
     * physics-driven.
     */
    private int spriteIndex = (int)(Units.random() * Assets.getInstance().ragdollPedestrians.length);

    private ImageSprite bounds;
    protected Body body;
    private float angleSpeed = 0f;
    /**
     * The box collision shape for the walking state. It is repositioned lazily whenever dirty is
     * set.
     */
    private final Transform tint;
    // Set when the collision shape has to be moved to the current position
    private boolean dirty;

    public PhysicsVehicle(VehicleClass.VehicleKind type, TextureRegion[] frames, RenderContext context, SpawnLane spawner) {
        super(type, context, 2, false, spawner);
        this.frames = frames;

        // Base bounded area of the vehicle sprite
        int halfWidth = frames[0].getRegionWidth() / 2;
        int halfHeight = frames[0].getRegionHeight() / 2;
        this.bounds = new ImageSprite(frames[0]);
        this.bounds.setOrigin(halfWidth, halfHeight);
        this.bounds.setPosition(-halfWidth, -halfHeight);
        super.attachLayer(bounds);
        this.tint = new RectTransform(0, 0, 12, 12, 6f, 6f);
    }


    @Override
    public void start(Track track) {
        // Apply the color effect
        ColorEffect.BRIGHT_PALETTE.fillColor(this.bounds.getColor());
        this.dirty = true;

        super.start(track);

        // Read after super.setTrack, so faster pedestrians animate faster. A maxSpeed of 70 gives
        // 0.09 - 0.5 * 0.04 = 0.07 seconds per frame, and 140 gives 0.05.
        this.frameTime = 0.09f - (getTargetSpeed() / 140f) * 0.04f;
    }

    @Override
    public float getDrawScale() {
        return this.getScale();
    }

    @Override
    public void tick(float time) {
        float lastSpeed = getSpeed();
        super.tick(time);

        // Standing still
        if (getSpeed() == 0f) {
            // The standing frame is index 4, so frames must hold at least five entries.
            this.frameIndex = 4;

            // The pedestrian turns only on the tick its speed drops to zero, and only when
            // alignment is enabled and a next lane exists.
            if (lastSpeed != 0f && isEnabled()) {
                RoadElement element = getSegmentAt(1);
                // Face the end node of the lane
                if (element != null) {
                    RoadNode node = element.getLastNode();
                    setHeading(SHAPE.set(node).sub(bounds.getX(), bounds.getY()).angleRad());
                }
            }

        } else {
            // Elapse sprite frame
            frameElapsed += time;
            // At most one frame advances per update, and leftover time carries over. With a
            // frameTime of 0.07 and 0.09 elapsed, the frame advances and 0.02 remains.
            if (frameElapsed >= frameTime) {
                // Progress to next frame
                this.frameIndex = (this.frameIndex + 1) % (frames.length);
                frameElapsed -= frameTime;
            }
        }
    }

    @Override
	public void drawSprites(int layer, DrawContext context) {
        // The walk frame is drawn only when not physics-driven; the ragdoll is drawn in drawShadow
        // instead.
        if (!this.isFinished()) {
            Color color = this.bounds.getColor();
            Color batchColor = context.getBatch().getColor().cpy();
            // Tint with neutral alpha
            context.getBatch().setColor(batchColor.r * color.r, batchColor.g * color.g, batchColor.b * color.b,  batchColor.a * color.a * 1f);

            float rotation = (float)Math.toDegrees(this.getHeading());
            // Draw body
            TextureRegion frame = frames[this.frameIndex];
            context.getBatch().draw(frame, bounds.getX(), bounds.getY(), bounds.getOriginX(), bounds.getOriginY(), bounds.getWidth(), bounds.getHeight(), 1f, 1f, rotation);
            context.getBatch().setColor(batchColor);
        }
    }

    @Override
	public void applyLighting(int layer, DrawContext context) {
        if (this.isFinished()) {
            Color color = this.bounds.getColor();
            Color batchColor = context.getBatch().getColor().cpy();
            // Tint with neutral alpha
            context.getBatch().setColor(batchColor.r * color.r, batchColor.g * color.g, batchColor.b * color.b,  batchColor.a * color.a * 1f);

            float rotation = (float)Math.toDegrees(this.getHeading());
            // Draw body
            TextureRegion frame = Assets.getInstance().ragdollPedestrians[this.spriteIndex];
            context.getBatch().draw(frame, bounds.getX(), bounds.getY(), bounds.getOriginX(), bounds.getOriginY(), frame.getRegionWidth(), frame.getRegionHeight(), 1f, 1f, rotation);
            context.getBatch().setColor(batchColor);
        } else {
            // Draw shadow
            context.useShadowColor();
            // The shadow is offset by 4 and 3, and its width is scaled by the view scale.
            context.getBatch().draw(Assets.getInstance().pedestrianShadow, bounds.getX() + 4f, bounds.getY() + 3f, 4f * context.getRenderContext().getShadowLength(), 6f);
        }
    }

    @Override
    public Transform getTransform(boolean overlay) {
        if (this.isFinished()) {
            return super.getTransform(overlay);
        }

        // Move the shape after the pedestrian has moved
        if (this.dirty && !overlay) {
            this.tint.setX(this.getX());
            this.tint.setY(this.getY());
            this.tint.setRotation(-this.getHeading());
            this.dirty = false;
        }
        return tint;
    }

    @Override
    public Transform getDisplayInfo() {

        if (this.isFinished()) {
            return super.getDisplayInfo();
        }
        // Only usable once the shape is at the current position
        if (this.dirty || !this.isCollidable()) {
            return EmptyTransform.getInstance();
        }

        return tint;
    }

    @Override
    public void step(float advance) {
        float lastX = this.getFrontPosition().x;
        float lastY = this.getFrontPosition().y;

        if (isFinished()) {

            if (body != null) {
                // Sync the position from the physics body
                position.x = body.getTransform().getPosition().x / (0.05f);
                position.y = body.getTransform().getPosition().y / (0.05f);
                // Set rotation
                setHeading(body.getTransform().getRotation());
            }
            super.step(advance);

        } else {
            super.step(advance);
        }

        // Once set, dirty stays set until getCollisionShape(false) clears it, even if later steps
        // do not move the pedestrian.
        if (!dirty) {
            dirty = lastX != this.getFrontPosition().x || lastY != this.getFrontPosition().y;
        }
    }

    @Override
    public void createBody(GameContext context) {
        // Both values are captured before super.process, so the decision below uses the state from
        // before this tick's processing.
        boolean lastRel = this.isFinished();
        Transform cineffect = this.getTransform(true);
        super.createBody(context);

        // Create physics body
        if (!lastRel && cineffect != EmptyTransform.getInstance()) {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.linearVelocity.set(0f, 0f);
            bodyDef.linearDamping = 1.7f;
            // The body starts at location scaled by 0.05 and is then moved with setTransform using
            // getX, getY and the current angle.
            bodyDef.position.x =  position.x * (0.05f);
            bodyDef.position.y =  position.y * (0.05f);
            bodyDef.angularDamping = 2.5f;
            bodyDef.angularVelocity = 0f;
            this.body = PhysicsManager.getInstance().getWorld().createBody(bodyDef);

            PolygonShape shape = new PolygonShape();
            // A box with half-extents 0.3 by 0.3, centred 0.15 along the body's x axis.
            shape.setAsBox(0.3f, 0.3f, new Vector2(0.15f, 0f), 0f);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1000.0f;
            fixtureDef.friction = 2.5f;
            fixtureDef.restitution = 0f;
            fixtureDef.filter.categoryBits = 2;
            fixtureDef.filter.maskBits = 1;
            body.createFixture(fixtureDef);
            shape.dispose();

            body.setTransform(getX() * (0.05f),  getY() * (0.05f),  getHeading());
        }
    }

    @Override
    public void dispose() {
        if (body != null) {
            // The field is cleared before destroyBody, so the vehicle never holds a reference to a
            // destroyed body.
            Body body = this.body;
            this.body = null;
            PhysicsManager.getInstance().getWorld().destroyBody(body);
        }
        super.dispose();
    }

    /**
     * Pedestrians report themselves as non-motor, with a fixed 2 by 2 size and a scale of 1
     * whatever the sprite size.
     */
    @Override
    public boolean isMotorVehicle() {
        return false;
    }

    @Override
    public float getWidth() {
        return 2f;
    }

    @Override
    public float getLength() {
        return 2f;
    }

    /** Like the length, measured from the pedestrian's own point, so there is no origin offset. */
    @Override
    public float getOriginX() {
        return 0f;
    }

    /**
     * The width of the physics box process builds (half-extent 0.3 at scale 0.05) and of the 12 by
     * 12 walking collision shape.
     */
    @Override
    public float getBodyWidth() {
        return 12f;
    }

    @Override
	public float getScale() {
        return 1f;
    }
}
