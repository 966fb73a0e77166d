/*
 * Smoke puff that moves a few small Box2D bodies and draws a smoke texture on each one, growing
 * for half a second and fading over twenty. A pool hands it out through acquire. Then spawn places
 * and launches the bodies in the shared physics world, update sets size and alpha from elapsed
 * time, and draw reads each body's transform back into world coordinates. Finally release destroys
 * the bodies before marking the particle free again. Positions and velocities are scaled by 0.05
 * going into physics and divided by 0.05 coming out.
 */
package se.nornevan.software.trafficbuilder.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.color.ColorUtils;
import se.nornevan.software.trafficbuilder.game.physics.PhysicsManager;
import se.nornevan.software.trafficbuilder.pool.Poolable;
import se.nornevan.software.trafficbuilder.pool.PoolSupport;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Smoke particle 
 */
public class SmokeParticle extends Particle implements Poolable {

    private static final Vector2 tmpVec = new Vector2 ();

    private final PoolSupport mPoolSupport;
    private final Color mColor;
    private final Body[] mBodies;
    private final int[] mTexIndice;
    private float mGrowMax;
    private float mFadeMax;
    private float mSize;
    private float mTick;

    public SmokeParticle () {
        mPoolSupport = new PoolSupport ();
        mColor = new Color ();
        // The body count and texture picks are chosen once per object, so a pooled particle reuses
        // the same count and textures on every spawn.
        mBodies = new Body[1 + (int) (3 * Units.random ())];
        mTexIndice = new int [mBodies.length];
        for (int i = 0; i < mTexIndice.length; i++) {
            mTexIndice[i] = (int) (Assets.getInstance ().smokeTextures.length * Units.random ());
        }
    }

    @Override
    public void update (float deltaTime) {
        mTick += deltaTime;
        if (mTick < mGrowMax) {
            // Size grows linearly from 10 toward 30 while the tick is under mGrowMax; at tick 0.25
            // it is 10 + 20 * 0.25 / 0.5 = 20, and after the window it keeps the last value
            // computed.
            mSize = 10 + 20 * mTick / mGrowMax;
        }
        if (mTick < mFadeMax) {
            // Alpha falls from 0.7 toward 0 across mFadeMax; at tick 10 it is 0.7 * (1 - 10 / 20)
            // = 0.35.
            mColor.a = 0.7f * (1 - mTick / mFadeMax);
        }
    }

    @Override
    public boolean isExpired () {
        // Expiry coincides with the end of the fade window, 20 seconds after spawn.
        return mTick >= mFadeMax;
    }

    public void spawn (float x, float y, float velX, float velY, Color color) {
        set (x, y);
        // The caller's color is shaded by a random negative amount into mColor, whose alpha is
        // then set below.
        ColorUtils.shade (color, -0.2f - 0.2f * Units.random (), mColor);
        // render init
        mSize = 10;
        mTick = 0;
        mGrowMax = 0.5f;
        mFadeMax = 20f;
        mColor.a = 0.7f;
        // physics init
        for (int i = 0; i < mBodies.length; i++) {
            BodyDef bodyDef = new BodyDef ();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.position.set (0, 0);
            // use some randomness
            bodyDef.linearDamping = 1.7f;
            // Each body gets 60 to 100 percent of the given velocity in physics scale, so the
            // bodies of one puff drift apart.
            bodyDef.linearVelocity.x = (0.6f + 0.4f * Units.random ()) * velX * 0.05f;
            bodyDef.linearVelocity.y = (0.6f + 0.4f * Units.random ()) * velY * 0.05f;
            bodyDef.angularDamping = 2f;
            bodyDef.angularVelocity = Units.random () * 2f - Units.random ();
            // create the physics
            Body body = PhysicsManager.getInstance ().getWorld ().createBody (bodyDef);
            // create bounding box
            PolygonShape dynamicBox = new PolygonShape ();
            dynamicBox.setAsBox (0.25F, 0.25F, new Vector2 (0, 0), 0);
            // create fixture
            FixtureDef fx = new FixtureDef ();
            fx.shape = dynamicBox;
            fx.density = 20f;
            fx.friction = 2.5f;
            fx.restitution = 0f;
            // Category 2 with mask 1 lets these bodies collide only with category-1 fixtures and
            // never with each other.
            fx.filter.categoryBits = 2;
            fx.filter.maskBits = 1;
            body.createFixture (fx);
            // The shape can be disposed once the fixture exists, because Box2D copies the shape
            // into the fixture.
            dynamicBox.dispose ();
            // set up the physics
            body.setTransform (x * 0.05f, 0.05f * y, Units.random () * 3f);

            mBodies[i] = body;
        }
    }

    @Override
    public void draw (DrawContext ctx) {

        ctx.setColor (mColor);
        for (int i = 0; i < mBodies.length; i++) {
            Body body = mBodies[i];
            if (body != null) {
                // Converts the physics position back to world units; with the origin at half the
                // size, the texture is centred on the body and rotates about its centre.
                float x = body.getTransform ().getPosition ().x / 0.05f;
                float y = body.getTransform ().getPosition ().y / 0.05f;
                float a = (float) Math.toDegrees (body.getTransform ().getRotation ());
                int indy = mTexIndice[i];
                float w = mSize / 2f;
                float h = mSize / 2f;
                ctx.getBatch ().draw (Assets.getInstance ().smokeTextures[indy], x - w, y - h, w, h, mSize, mSize, 1, 1, a);
            }
        }
    }

    @Override
    public void setPlaying (boolean value) {
        // nothing
    }

    @Override
    public void recycle () {
        release ();
    }

    @Override
    public boolean isAvailable() {
        return mPoolSupport.isAvailable ();
    }

    @Override
    public void acquire () {
        mPoolSupport.acquire ();
    }

    @Override
    public void release () {
        if (mBodies != null) {
            // Slots are nulled as their bodies are destroyed, so draw skips them until the next
            // spawn creates new ones.
            for (int i = 0; i < mBodies.length; i++) {
                Body body = mBodies[i];
                mBodies[i] = null;
                PhysicsManager.getInstance ().getWorld ().destroyBody (body);
            }
        }
        mPoolSupport.release ();
    }
}
