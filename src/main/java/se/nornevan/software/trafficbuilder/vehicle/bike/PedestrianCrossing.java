/*
 * A pedestrian modelled as a vehicle with two phases chosen by isFinished. Before finishing it is
 * drawn from its sprite layer, outline, blinking arrow and a shadow quad, and it reports a
 * rectangular footprint kept in step with its movement through transformDirty. createBody, when
 * called before the finish, creates two dynamic physics bodies. Once finished, updatePhysics and
 * drawSprites take position and rotation from those bodies, converting between game units and
 * physics units with the factor 0.05. removeFromRoute destroys both bodies before the base class
 * removes the vehicle.
 */
package se.nornevan.software.trafficbuilder.vehicle.bike;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;
import se.nornevan.software.trafficbuilder.engine.draw.transform.RectTransform;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.Oscillator;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.game.physics.PhysicsManager;
import se.nornevan.software.trafficbuilder.widget.SpriteLayer;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Vehicle drawn from sprite layers that switches to two physics bodies once finished.
 */
public class PedestrianCrossing extends Vehicle {

    /**
     * Reused for the shadow quad that drawSprites refills on every unfinished frame.
     */
    private final float[] vertices = MeshBuilder.newQuadArray();

    /**
     * Lighting layer recorded by drawSprites; it stays -1 until the first unfinished draw.
     */
    private int layer = -1;

    /**
     * Per-instance blink phase set in start, so different pedestrians can blink at different
     * times.
     */
    private float phase;
    private boolean indicating;
    /**
     * True when the footprint must be recomputed from the current position and heading.
     */
    private boolean transformDirty;

    /**
     * Truncating the random draw times the frame count picks the frame shown after finishing.
     */
    private int frameIndex = (int) (Units.random() * Assets.getInstance().pedestrianFrames.length);

    /** Physics bodies used once the vehicle is finished. */
    protected Body bodyA;
    protected Body bodyB;

    private final SpriteLayer spriteLayer = new SpriteLayer(Assets.getInstance().layerRegions);
    private final com.badlogic.gdx.scenes.scene2d.ui.Image outline;

    private final com.badlogic.gdx.scenes.scene2d.ui.Image arrowSprite;
    private final TextureRegion stopLine;

    private final Transform transform;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image blinker;

    public PedestrianCrossing (VehicleClass.VehicleKind kind, RenderContext context, SpawnLane lane) {
        super(kind, context, 14, false, lane);

        spriteLayer.setOrigin(5, spriteLayer.getHeight() / 2);
        spriteLayer.setPosition(-spriteLayer.getOriginX(), -spriteLayer.getOriginY());
        super.attachLayer(spriteLayer);

        outline = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().outlineRegion);
        outline.setOrigin(spriteLayer.getOriginX(), spriteLayer.getOriginY());
        outline.setPosition(-spriteLayer.getOriginX(), -spriteLayer.getOriginY());
        super.attachLayer(outline);

        final TextureRegion region = Assets.copyRegion(Assets.getInstance().markerRegion);
        arrowSprite = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        arrowSprite.setColor(1, 1, 1, 0.5f);
        arrowSprite.setSize(region.getRegionWidth() * 1.5f, region.getRegionHeight() * 1.5f);
        arrowSprite.setOrigin(-20, (int) (arrowSprite.getHeight() / 2));
        arrowSprite.setPosition(20, (int) (-arrowSprite.getHeight() / 2));
        super.attachLayer(arrowSprite);

        stopLine = Assets.getInstance().crossingStripe;
        // Its width comes from getWidth, which is the constant 24 from getBodyWidth; the position
        // stays zero until getTransform updates it.
        transform = new RectTransform(0, 0, (int) getWidth(), 6, 5, 3);

        blinker = new Oscillator(Assets.getInstance().signalRegion, 2.0f);
        blinker.setSize(23, 23);
        blinker.setOrigin(blinker.getWidth() / 2, blinker.getHeight() / 2);
    }

    @Override
    public void start (Track lane) {
        // Each start resets look and state: a new layer colour, a stale footprint, a fresh
        // indicating draw and a fresh phase.
        ColorEffect.BRIGHT_PALETTE.fillColor(spriteLayer.getColor());
        transformDirty = true;
        // Indicating only when the random draw exceeds 0.7.
        indicating = (Units.random() > 0.7f);
        // Two separate random draws, so phase is not simply a single draw scaled.
        phase = Units.random() * 2 - Units.random();
        super.start(lane);
    }

    @Override
    public float getWidth () {
        return getBodyWidth();
    }

    @Override
    public void drawArrow (DrawContext context) {
        final boolean waiting = isWaiting();
        // The midpoint is computed only while waiting; when not waiting pos is null but it is not
        // read.
        final Vector2 pos = waiting ? Geometry.midpoint(getFrontPosition(), getRearPosition()) : null;
        if (waiting) {
            blinker.setPosition(pos.x - blinker.getOriginX(), pos.y - blinker.getOriginY() + -25);
            blinker.draw(context.getBatch(), 1.0f);
        }
    }

    @Override
    public void drawBrakeGlow (int layer, DrawContext context) {
        // The arrow shows only before finishing, while indicating, and when the context does not
        // hide this phase.
        if (!isFinished() && indicating && !context.isBlinkHidden(phase)) {
            arrowSprite.draw(context.getBatch(), 1 );
        }
    }

    @Override
    public void applyLighting (int layer, DrawContext context) {
        if (!isFinished()) {
            spriteLayer.draw(context.getBatch(), 1);
            if (indicating && !context.isBlinkHidden(phase)) {
                outline.draw(context.getBatch(), 1);
            }
        }
    }

    @Override
    public void drawSprites (int layer, DrawContext context) {
        // After the finish the sprites follow the physics bodies; this relies on createBody having
        // made bodyA and bodyB before the vehicle finished.
        if (isFinished()) {
            final com.badlogic.gdx.graphics.Color layerColor = spriteLayer.getColor();
            final com.badlogic.gdx.graphics.Color batchColor = context.getBatch().getColor().cpy();
            // Multiplies each batch colour component by the matching spriteLayer colour component
            // so the body keeps the tint chosen in start.
            context.getBatch().setColor(batchColor.r * layerColor.r, batchColor.g * layerColor.g,
                    batchColor.b * layerColor.b, batchColor.a * layerColor.a  * 1);
            TextureRegion sprite = Assets.getInstance().pedestrianFrames[frameIndex];
            // Physics positions are divided by 0.05 to return to game units, so a body at 5.0
            // draws at 100.
            float x = bodyA.getTransform().getPosition().x / 0.05f;
            float y = bodyA.getTransform().getPosition().y / 0.05f;
            float rotation = (float) Math.toDegrees(bodyA.getTransform().getRotation());
            context.getBatch().draw(sprite, x, y, spriteLayer.getOriginX(), spriteLayer.getOriginY(),
                    sprite.getRegionWidth(), sprite.getRegionHeight(), 1, 1, rotation);
            sprite = Assets.getInstance().bodyRegion;
            x = bodyB.getTransform().getPosition().x / 0.05f;
            y = bodyB.getTransform().getPosition().y / 0.05f;
            rotation = (float) Math.toDegrees(bodyB.getTransform().getRotation());
            context.getBatch().draw(sprite, x, y, spriteLayer.getOriginX(), spriteLayer.getOriginY(),
                    sprite.getRegionWidth(), sprite.getRegionHeight(), 1, 1, rotation);
            context.getBatch().setColor(batchColor);
        } else {
            // Stores the lighting layer in the field; the method's own layer parameter is not used
            // here.
            this.layer = context.getRenderContext().getLayer();

            // Quad stretched along the heading by the shadow length
            Geometry.ORIGIN.set(1, 0).rotateRad(getHeading());
            final float sx = Geometry.ORIGIN.x * 25;
            // Shadow reach grows with the lighting's shadow length; a length of 2 gives t = 10.
            final float t =  5 * context.getRenderContext().getShadowLength();
            final float sy = Geometry.ORIGIN.y * 25;
            MeshBuilder.fillQuadVertices(com.badlogic.gdx.graphics.Color.WHITE, stopLine,
                    vertices, sx + t, sy,
                    t, 0.0f, 0.0f, 0.0f, sx, sy);

            // The mesh mode has to begin before the offset vertices are drawn at the vehicle's
            // position.
            context.beginSprites();
            MeshBuilder.drawOffsetVertices(context.getBatch(), getX(), getY(), vertices, stopLine);
        }
    }

    @Override
    public Transform getTransform (boolean start) {
        if (isFinished()) {
            return super.getTransform(start);
        }
        // Refreshes only when stale and start is false, so createBody's getTransform(true) gets
        // the footprint as last computed.
        if (transformDirty && !start) {
            transform.setX(getX());
            transform.setY(getY());
            // Rotation is the negated heading.
            transform.setRotation(-getHeading());
            transformDirty = false;
        }
        return transform;
    }

    @Override
    public Transform getDisplayInfo () {
        if (isFinished()) {
            return super.getDisplayInfo();
        } else if (!transformDirty && isWaiting()) {
            return transform;
        } else return EmptyTransform.getInstance();
    }

    @Override
    public void updatePhysics (float delta) {
        // Front position before the update, compared afterwards to detect movement.
        float x = getFrontPosition().x;
        float y = getFrontPosition().y;

        if (isFinished()) {
            // Copies the body's position and angle into the render state before the base update,
            // which only works once bodyA exists.
            if (bodyA != null) {
                renderPosition.x = bodyA.getTransform().getPosition().x / 0.05f;
                renderPosition.y = bodyA.getTransform().getPosition().y / 0.05f;
                setHeading(bodyA.getTransform().getRotation());
            }
            super.updatePhysics(delta);

        } else {
            super.updatePhysics(delta);
        }

        // Marks the footprint stale when the front moved; a pending dirty flag is never cleared
        // here, only in getTransform.
        if (!transformDirty) {
            transformDirty = x != getFrontPosition().x || y != getFrontPosition().y;
        }
    }

    @Override
    public void createBody (GameContext physics) {
        // Finished state is read before super.createBody, so the choice reflects the state on
        // entry.
        final boolean spawn = isFinished();
        final Transform transform = getTransform(true);
        super.createBody(physics);

        // Simulation bodies
        if (!spawn && transform != EmptyTransform.getInstance()) {
            final com.badlogic.gdx.physics.box2d.BodyDef bodyDef = new com.badlogic.gdx.physics.box2d.BodyDef();
            bodyDef.type = com.badlogic.gdx.physics.box2d.BodyDef.BodyType.DynamicBody;
            bodyDef.position.set(0, 0);
            bodyDef.linearDamping = 1.7f;
            // The starting velocity uses the same 0.05 game-to-physics factor as positions.
            bodyDef.linearVelocity.x = velocity.x * 0.05f;
            bodyDef.linearVelocity.y = velocity.y * 0.05f;
            bodyDef.angularDamping = 2.0f;
            // Same two-draw random formula as phase in start.
            bodyDef.angularVelocity = Units.random() * 2 - Units.random();
            bodyA = PhysicsManager.getInstance().getWorld().createBody(bodyDef);

            // Second body
            final com.badlogic.gdx.physics.box2d.BodyDef secondBodyDef = new com.badlogic.gdx.physics.box2d.BodyDef();
            secondBodyDef.type = com.badlogic.gdx.physics.box2d.BodyDef.BodyType.DynamicBody;
            secondBodyDef.position.set(0, 0);
            secondBodyDef.linearDamping = 1.7f;
            secondBodyDef.linearVelocity.x = velocity.x * 0.05f;
            secondBodyDef.linearVelocity.y = velocity.y * 0.05f;
            secondBodyDef.angularDamping = 2.0f;
            secondBodyDef.angularVelocity = Units.random() * 2 - Units.random();
            bodyB = PhysicsManager.getInstance().getWorld().createBody(secondBodyDef);

            // Attach a shape to the dynamic body
            PolygonShape shape = new PolygonShape();
            // bodyA gets the smaller shape with values 0.3 and 0.3 and point (0.15, 0).
            shape.setAsBox(0.3f, 0.3f, new Vector2 (0.15f, 0), 0.0f);
            com.badlogic.gdx.physics.box2d.FixtureDef fixtureDef = new com.badlogic.gdx.physics.box2d.FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 20;
            fixtureDef.friction = 2.5f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.filter.categoryBits = 2;
            fixtureDef.filter.maskBits = 1;
            bodyA.createFixture(fixtureDef);
            shape.dispose();

            // Second shape
            shape = new PolygonShape();
            // bodyB gets the larger shape with values 1.25 and 1.25 and point (0.6, 0.6); its
            // fixture settings otherwise match bodyA's.
            shape.setAsBox(1.25f, 1.25f, new Vector2 (0.6f, 0.6f), 0.0f);
            fixtureDef = new com.badlogic.gdx.physics.box2d.FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 20;
            fixtureDef.friction = 2.5f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.filter.categoryBits = 2;
            fixtureDef.filter.maskBits = 1;
            bodyB.createFixture(fixtureDef);
            shape.dispose();

            // Both bodies start at the vehicle's position scaled by 0.05 with its heading, so x =
            // 100 becomes 5.0.
            bodyA.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
            bodyB.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
        }
    }

    @Override
    public void removeFromRoute () {
        // The field is cleared before the body goes to the world, so updatePhysics skips it and a
        // repeated call does not pass the same body again.
        if (bodyA != null) {
            final Body body = bodyA;
            bodyA = null;
            PhysicsManager.getInstance().getWorld().destroyBody(body);
        }
        if (bodyB != null) {
            final Body body = bodyB;
            bodyB = null;
            PhysicsManager.getInstance().getWorld().destroyBody(body);
        }
        // The bodies are handled first, then the base class removes the vehicle.
        super.removeFromRoute();
    }

    @Override
    public boolean canStop() {
        // This vehicle kind always accepts a stop.
        return true;
    }

    @Override
    public float getLength () {
        // A length of zero, unlike the 24 used for width.
        return 0;
    }

    @Override
    public float getOriginX () {
        return 0;
    }

    @Override
    public float getBodyWidth () {
        return 24;
    }
}
