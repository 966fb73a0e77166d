/*
 * A road vehicle built from layered tile sprites and images described by a TileInfo, with blinking
 * turn indicators, a stop light, a brake glow and exhaust, and a Box2D body once its route is
 * finished. The constructor places every optional layer around an anchor taken from the spec, and
 * start resets the per-run state before handing on to the base vehicle. Each tick, step advances
 * the blinker and stopped timers, and updatePhysics either follows the base route logic or copies
 * position and rotation back from the body, marking the cached transform dirty when the front
 * moves. The draw methods check the render pass together with the braking, blinking and stopped
 * flags set earlier. The static temp colour and vector are shared by all instances.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.engine.draw.transform.RectTransform;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;
import se.nornevan.software.trafficbuilder.game.physics.PhysicsManager;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.engine.roadelement.lane.effect.ExhaustEffect;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.TurnIndicator;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.Oscillator;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.sprite.TileSprite;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class StoppableVehicle extends Vehicle {
    /** Temp tint colour */
    private static final Color tempColor = new Color();

    /** Just a temp point */
    private static final Vector2 tempVector = new Vector2();

    /** Random per-vehicle offset passed to the lighting check */
    private float tiltOffset;

    /**
     * Set in applyLighting from the renderer's isAbove check on tiltOffset and read by
     * drawBrakeGlow, so applyLighting has to run earlier in the frame for the glow to match the
     * current check.
     */
    private boolean braking;

    /** Time since the vehicle was last stopped */
    private float stoppedTime;

    /** True while blocked or nearly standing still */
    private boolean stopped;

    /** Indicates left blinker is on */
    private boolean leftIndicatorOn;

    /** Indicates right blinker is on */
    private boolean rightIndicatorOn;

    /** True if the blinker is displayed, false if not */
    private boolean blinkPhase;

    /** Time since the last blink toggle */
    private float blinkTimer;

    /** The interval between on and off in seconds */
    private float blinkPeriod;

    /** Flag for dirty state */
    private boolean transformDirty;

    /** The physics body */
    protected Body body;

    /** Currently selected tint colour */
    protected final Color frontTint = new Color();

    /** Currently selected tint colour */
    protected final Color rearTint = new Color();

    /** The definition for this vehicle */
    protected final TileInfo spec;

    /** The cached transform */
    private final Transform cachedTransform;

    /**
     * Drawn only in the shadow pass, and the only layer that updateLayerPosition moves.
     */
    private final TileSprite baseLayer;

    /**
     * Drawn only in the front pass; tinted with frontTint by start when the spec is locked.
     */
    private final TileSprite frontLayer;

    /**
     * Shifted sideways by spec.getVariant(), drawn in the front pass, and tinted with rearTint
     * when the spec is highlighted and locked.
     */
    private final TileSprite leftWheel;

    /**
     * Its region is swapped on every drawSprites call, using the top neighbour in the front pass
     * and the corner tile otherwise.
     */
    private final TileSprite rearLayer;

    /**
     * Drawn in every pass, unlike the other wheel, which is drawn only in the front pass.
     */
    private final TileSprite rightWheel;

    /**
     * Created only when spec.isOneWay(), and start points it back at the border tile on every run.
     */
    private final TileSprite leftAxle;

    /**
     * Created only when spec.isStation(), and start points it at the centre overlay only when the
     * spec is highlighted.
     */
    private final TileSprite rightAxle;

    /**
     * Drawn in the light pass while isStopLightOn() holds.
     */
    private final Image stopLight;

    /**
     * Must exist for rightHeadlight to be drawn as well, and is anchored at y 0 rather than oy.
     */
    private final Image rightIndicator;

    /**
     * Must exist for leftHeadlight to be drawn as well as itself.
     */
    private final Image leftIndicator;

    /**
     * applyLighting hides it while braking, and it is otherwise drawn in the light pass.
     */
    private final TileSprite brakeLight;

    /**
     * Built from the spec's piece only when spec.isEmpty(), and restarted by every start.
     */
    protected final ExhaustEffect exhaust;

    /**
     * Drawn at 0.6 alpha, only while braking is true.
     */
    private final Image brakeGlow;

    /**
     * Built from the shared arrow region and drawn while the left blinker is in its lit phase,
     * provided leftIndicator exists.
     */
    private final Image leftHeadlight;

    /**
     * Mirror of leftHeadlight with a positive height and y offset, drawn during the right
     * blinker's lit phase.
     */
    private final Image rightHeadlight;

    private final Image tailGlow;

    /** The arrow icon */
    private final Image arrowIcon;

    /**
     * @param kind the vehicle kind
     * @param spec the definition for the tiles that make up the vehicle
     * @param context the rendering context
     * @param spawnLane which lane we are spawning it on
     * @param layerZ passed on to the base vehicle
     */
    public StoppableVehicle(VehicleKind kind, TileInfo spec, RenderContext context, SpawnLane spawnLane, int layerZ) {
        // The spec's blocked flag is handed to the base vehicle at construction time.
        super(kind, context, layerZ, spec.isBlocked(), spawnLane);
        this.spec = spec;
        // ox and oy are the anchor that every layer is offset from, and each layer gets the pair
        // and its negation. Count is an int, so halving it drops the remainder: column count 10, x
        // 2, count 21 and y 1 give ox 12 and oy 11.
        int ox = spec.getColumnCount() + spec.getX();
        int oy = spec.getCount() / 2 + spec.getY();

        // Created once and then changed in place by getTransform, so anyone holding this reference
        // sees every later update.
        this.cachedTransform = new RectTransform(0, 0, spec.getDirection(), spec.getCount(), spec.getColumnCount(), spec.getCount() / 2); // Dimensions

        // distance pushes the rear layer and right wheel further out on y, and level does the same
        // for the axles and the exhaust.
        int distance = spec.getType();
        int level = spec.getLevel();

        // Each optional layer is built only when its tile exists, and the field is otherwise null,
        // which is why every later use checks for null first.
        if (spec.getBottomLeftTile() != null) {
            baseLayer = new TileSprite(spec.getBottomLeftTile());
            baseLayer.setOrigin(ox, oy);
            baseLayer.setPosition(-ox, -oy);
            super.attachLayer(baseLayer);
        } else {
            baseLayer = null;
        }

        if (spec.getLeftTile() != null) {
            frontLayer = new TileSprite(spec.getLeftTile());
            frontLayer.setOrigin(ox, oy);
            frontLayer.setPosition(-ox, -oy);
            super.attachLayer(frontLayer);
        } else {
            frontLayer = null;
        }

        // The wheel layers are moved by the variant in opposite directions on the two calls; with
        // ox 12 and variant 3 they get 9 and -9.
        if (spec.getRightNeighbour() != null) {
            leftWheel = new TileSprite(spec.getRightNeighbour());
            leftWheel.setOrigin(ox - spec.getVariant(), oy);
            leftWheel.setPosition(-ox + spec.getVariant(), -oy);
            super.attachLayer(leftWheel);
        } else {
            leftWheel = null;
        }

        if (spec.getTopNeighbour() != null) {
            rearLayer = new TileSprite(spec.getTopNeighbour());
            rearLayer.setOrigin(ox, oy);
            rearLayer.setPosition(-ox, -oy - distance);
            super.attachLayer(rearLayer);
        } else {
            rearLayer = null;
        }


        if (spec.getBottomNeighbour() != null) {
            rightWheel = new TileSprite(spec.getBottomNeighbour());
            rightWheel.setOrigin(ox - spec.getVariant(), oy);
            rightWheel.setPosition(-ox + spec.getVariant(), -oy - distance);
            super.attachLayer(rightWheel);
        } else {
            rightWheel = null;
        }

        // The axles depend on spec flags instead of a null check, so a set flag needs its
        // neighbour or centre tile to be present.
        if (spec.isOneWay()) {
            leftAxle = new TileSprite(spec.getLeftNeighbour());
            leftAxle.setOrigin(ox, oy);
            leftAxle.setPosition(-ox, -oy - level);
            super.attachLayer(leftAxle);
        } else {
            leftAxle = null;
        }

        if (spec.isStation()) {
            rightAxle = new TileSprite(spec.getCenterTile());
            rightAxle.setOrigin(ox - spec.getVariant(), oy);
            rightAxle.setPosition(-ox + spec.getVariant(), -oy - level);
            super.attachLayer(rightAxle);
        } else {
            rightAxle = null;
        }

        if (spec.getRightTile() != null) {
            stopLight = new Image(spec.getRightTile());
            stopLight.setOrigin(ox, oy);
            stopLight.setPosition(-ox, -oy - 1);
            super.attachLayer(stopLight);
        } else {
            stopLight = null;
        }

        if (spec.getTopTile() != null) {
            rightIndicator = new Image(spec.getTopTile());
            rightIndicator.setOrigin(ox, 0);
            rightIndicator.setPosition(-ox, -1);
            super.attachLayer(rightIndicator);
        } else {
            rightIndicator = null;
        }

        if (spec.getTopLeftTile() != null) {
            leftIndicator = new Image(spec.getTopLeftTile());
            leftIndicator.setOrigin(ox, oy);
            leftIndicator.setPosition(-ox, -oy - 1);
            super.attachLayer(leftIndicator);
        } else {
            leftIndicator = null;
        }

        if (spec.getBottomTile() != null) {
            brakeLight = new TileSprite(spec.getBottomTile());
            brakeLight.setOrigin(ox, oy);
            brakeLight.setPosition(-ox, -oy - 1);
            super.attachLayer(brakeLight);
        } else {
            brakeLight = null;
        }

        if (spec.isEmpty()) {
            exhaust = spec.getPiece().create();
            exhaust.setOrigin(0, 0);
            exhaust.setPosition(0, -level);
            super.attachLayer(exhaust);
        } else {
            exhaust = null;
        }

        // The glow is sized at twice the overlay's dimensions. Its x offset is 4 minus (direction
        // minus column count), so direction 40 and column count 10 give -26.
        com.badlogic.gdx.graphics.g2d.TextureRegion overlay = spec.getOverlayTexture();
        if (overlay != null) {
            brakeGlow = new Image(overlay);
            brakeGlow.setSize(overlay.getRegionWidth() * 2, overlay.getRegionHeight() * 2);
            brakeGlow.setOrigin(2 * 2f - (spec.getDirection() - spec.getColumnCount()), (int) (brakeGlow.getHeight() / 2f));
            brakeGlow.setPosition(-2 * 2f + (spec.getDirection() - spec.getColumnCount()), (int) (-brakeGlow.getHeight() / 2f));
            super.attachLayer(brakeGlow);
        } else {
            brakeGlow = null;
        }

        // The headlights and the tail glow share one arrow region. The headlights are mirrored,
        // with heights of -30 and +30 and y offsets of -5 and +5.
        com.badlogic.gdx.graphics.g2d.TextureRegion tex = Assets.getInstance().arrowRegion;

        leftHeadlight = new Image(tex);
        leftHeadlight.setColor(Color.YELLOW);
        leftHeadlight.setSize(spec.getDirection() + 50, -30);
        float hx = (leftHeadlight.getWidth() - spec.getColumnCount()) / 2 - ox;
        float hy = -5;
        leftHeadlight.setOrigin(hx, hy);
        leftHeadlight.setPosition(-leftHeadlight.getOriginX(), -leftHeadlight.getOriginY());
        super.attachLayer(leftHeadlight);

        rightHeadlight = new Image(tex);
        rightHeadlight.setColor(Color.YELLOW);
        rightHeadlight.setSize(spec.getDirection() + 50, 30);
        hy = +5;
        rightHeadlight.setOrigin((rightHeadlight.getWidth() - spec.getColumnCount()) / 2 - ox, hy);
        rightHeadlight.setPosition(-rightHeadlight.getOriginX(), -rightHeadlight.getOriginY());
        super.attachLayer(rightHeadlight);

        // Unlike the other layers, the tail glow is never passed to Vehicle.register.
        this.tailGlow = new Image(tex);
        tailGlow.setColor(Color.RED);
        tailGlow.setSize(50, spec.getCount() + 30);
        tailGlow.setOrigin(tailGlow.getWidth() / 2 + spec.getColumnCount(), (spec.getCount() + 30) / 2);
        tailGlow.setPosition(-tailGlow.getOriginX(), -tailGlow.getOriginY());

        // A 23 by 23 icon centred on itself, which drawArrow shows and updatePhysics animates only
        // while the vehicle is waiting.
        this.arrowIcon = new Oscillator(Assets.getInstance().glowTexture, 2f);
        arrowIcon.setSize(23, 23);
        arrowIcon.setOrigin(arrowIcon.getWidth() / 2, arrowIcon.getHeight() / 2);
    }

    /**
     * @param kind the vehicle kind
     * @param spec the definition for the tiles that make up the vehicle
     * @param context the rendering context
     * @param spawnLane which lane we are spawning it on
     */
    public StoppableVehicle(VehicleKind kind, TileInfo spec, RenderContext context, SpawnLane spawnLane) {
        // layerZ is direction minus column count minus row count, so 40, 10 and 25 give 5.
        this(kind, spec, context, spawnLane, spec.getDirection() - spec.getColumnCount() - spec.getRowCount());
    }



    @Override
    public void start(Track track) {
        // stoppedTime starts at 100, well past the 0.5 threshold, so the stop light stays off
        // until the vehicle actually stops. The blink period is 0.33 plus 0.33 times a random
        // value, so vehicles do not blink in step.
        stopped = false;
        stoppedTime = 100;
        leftIndicatorOn = false;
        rightIndicatorOn = false;
        blinkPhase = false;
        blinkTimer = 0;
        blinkPeriod = .33f + Units.random() * .33f;

        // Subtracting 0.5 centres the random offset used by the lighting check around zero.
        tiltOffset = Units.random() - 0.5f;

        // Tints are applied only when the matching spec flag is set, but the left axle's region is
        // reset either way.
        if (spec.isSelected()) {
            spec.setTint(frontTint);
        }

        if (frontLayer != null) {
            if (spec.isLocked()) {
                frontLayer.setTint(frontTint);
            }
        }

        if (rearLayer != null) {
            if (spec.isFlipped()) {
                rearLayer.setTint(frontTint);
            }
        }

        if (leftAxle != null) {
            if (spec.isHovered()) {
                leftAxle.setTint(frontTint);
            }
            leftAxle.setRegion(spec.getBorderTile());
        }

        // Everything that uses the rear tint is gated on the spec being highlighted.
        if (spec.isHighlighted()) {
            spec.setBorderTint(rearTint);

            if (leftWheel != null) {
                if (spec.isLocked()) {
                    leftWheel.setTint(rearTint);
                }
            }

            if (rightWheel != null) {
                if (spec.isFlipped()) {
                    rightWheel.setTint(rearTint);
                }
            }

            if (rightAxle != null) {
                if (spec.isHovered()) {
                    rightAxle.setTint(rearTint);
                }
                rightAxle.setRegion(spec.getCenterOverlay());
            }
        }

        if (exhaust != null) {
            exhaust.setEmitting(true);
            exhaust.reset();
        }

        // The overlay tint goes into the shared static colour and is copied straight into the glow
        // and brake light, so nothing keeps a reference to the shared instance.
        spec.setOverlayTint(tempColor);

        if (brakeGlow != null) {
            brakeGlow.getColor().set(tempColor);
        }

        if (brakeLight != null) {
            brakeLight.getColor().set(tempColor);
        }

        // Forcing the dirty flag means the first getTransform after a start rebuilds the cached
        // transform. The base start runs last, after all local state is reset.
        transformDirty = true;
        super.start(track);
    }

    @Override
    public void removeFromRoute() {
        // The field is cleared before destroyBody, so the vehicle never holds a body that is being
        // destroyed.
        if (body != null) {
            Body tmp = body;
            body = null;
            PhysicsManager.getInstance().getWorld().destroyBody(tmp);
        }
        super.removeFromRoute();
    }

    @Override
    public float getLength() {
        // Length, origin and widths come directly from spec row count, column count and direction.
        return spec.getRowCount();
    }

    @Override
    public float getOriginX() {
        return spec.getColumnCount();
    }

    @Override
    public float getWidth() {
        return spec.getDirection();
    }

    @Override
    public float getBodyWidth() {
        return spec.getDirection();
    }

    @Override
    protected void updateLayerPosition() {
        // Recomputes the constructor's anchor, then adds a width factor scaled by (level - 1), the
        // global vehicle offsets and one extra unit on y.
        if (baseLayer != null) {
            int ox = spec.getColumnCount() + spec.getX();
            int oy = spec.getCount() / 2 + spec.getY();
            baseLayer.setPosition(-ox + Coupe.getWidthFactor() * (spec.getLevel() - 1) + super.getOffsetX(), -oy + 1 + super.getOffsetY());
            super.updateLayerPosition();
        }
    }

    @Override
    public void step(float delta) {
        // The blinker flips only while an indicator is on. The timer is reset to 0 rather than
        // reduced by the period, so any overshoot is dropped.
        if (leftIndicatorOn || rightIndicatorOn) {
            blinkTimer += delta;
            if (blinkTimer >= blinkPeriod) {
                blinkPhase = !blinkPhase;
                blinkTimer = 0;
            }
        }

        if (exhaust != null) {
            exhaust.update(delta);
        }

        // The vehicle counts as stopped when it is blocked or at speed 0.15 or less. stoppedTime
        // goes back to 0 on every stopped tick and grows after that, so the stop light stays lit
        // for 0.5 s after moving off. Ticks of 0.2 s keep it lit for three ticks, until the time
        // reaches 0.6.
        stopped = isWaiting() || isBraking() || (getSpeed() <= 0.15f);
        if (stopped) {
            stoppedTime = 0; // reset
        } else {
            stoppedTime += delta;
        }

        super.step(delta);
    }

    @Override
    protected void changeSegment(RoadElement previous, RoadElement next) {
        super.changeSegment(previous, next);

        // Both the next element and neighbour 1 must be turn indicators, or both blinkers switch
        // off. The next element's flags win, and the neighbour's are used only when the next one
        // has neither direction.
        RoadElement neighbour = getSegmentAt(1);
        boolean left = false;
        boolean right = false;

        if (next instanceof TurnIndicator && neighbour instanceof TurnIndicator) {
            TurnIndicator ti = (TurnIndicator) next;
            left = ti.isTurnLeft();
            right = ti.isTurnRight();
            if (!left && !right) {
                ti = (TurnIndicator) neighbour;
                left = ti.isTurnLeft();
                right = ti.isTurnRight();
            }
        }

        setIndicators(left, right);
    }

    /**
     * Draws the axle layers and the exhaust, then updates the light state
     *
     * @param pass     the pass number
     * @param renderer the render context
     */
    @Override
    public void applyLighting(int pass, DrawContext renderer) {
        renderer.pushState();

        if (rightAxle != null) {
            rightAxle.draw(renderer.getBatch(), 1);
        }

        renderer.pushState();
        if (leftAxle != null) {
            leftAxle.draw(renderer.getBatch(), 1);
        }

        renderer.pushState();
        if (exhaust != null) {
            exhaust.draw(renderer.getBatch(), 1);
        }

        // braking is the negation of the renderer's check. The brake light sprite is hidden while
        // braking is true, and drawBrakeGlow draws only then.
        braking = !renderer.isAbove(tiltOffset);

        if (brakeLight != null) {
            brakeLight.setVisible(!braking);
        }
    }

    /**
     * Draws the light flare, if any
     *
     * @param pass     the pass number
     * @param renderer the render context
     */
    @Override
    public void drawBrakeGlow(int pass, DrawContext renderer) {
        if (brakeGlow != null) {
            if (braking) {
                brakeGlow.draw(renderer.getBatch(), .6f);
            }
        }
    }

    /**
     * Draws the primary sprite(s)
     *
     * @param pass     the pass number
     * @param renderer the render context
     */
    @Override
    public void drawSprites(int pass, DrawContext renderer) {

        // Each layer is limited to the pass it belongs to; the shadow pass uses the lighting
        // intensity as alpha for the base layer.
        if (renderer.isShadowPass()) {
            if (baseLayer != null) {
                baseLayer.draw(renderer.getBatch(), renderer.getRenderContext().getIntensity());
            }
        }

        // Headlight beams follow the blink phase, not just whether the indicator is on, so they
        // flash together with the indicator sprites.
        if (isLeftBlinking()) {
            if (leftIndicator != null && leftHeadlight != null) {
                leftHeadlight.draw(renderer.getBatch(), 1);
            }
        }

        if (isRightBlinking()) {
            if (rightIndicator != null && rightHeadlight != null) {
                rightHeadlight.draw(renderer.getBatch(), 1);
            }
        }

        if (renderer.isObjectPass()) {
            if (leftWheel != null) {
                renderer.pushState();
                leftWheel.draw(renderer.getBatch(), 1);
            }
            if (frontLayer != null) {
                renderer.pushState();
                frontLayer.draw(renderer.getBatch(), 1);
            }
        }

        if (renderer.isLightPass()) {
            if (isStopLightOn() && stopLight != null) {
                stopLight.draw(renderer.getBatch(), 1);
            }
        }

        if (isLeftBlinking()) {
            if (leftIndicator != null && renderer.isLightPass()) {
                leftIndicator.draw(renderer.getBatch(), 1);
            }
        }

        if (isRightBlinking()) {
            if (rightIndicator != null && renderer.isLightPass()) {
                rightIndicator.draw(renderer.getBatch(), 1);
            }
        }

        if (renderer.isLightPass()) {
            if (brakeLight != null) {
                renderer.pushState();
                brakeLight.draw(renderer.getBatch(), 1);
            }
        }

        if (rightWheel != null) {
            renderer.pushState();
            rightWheel.draw(renderer.getBatch(), 1);
        }

        if (rearLayer != null) {
            // The rear layer's region is set on every call because the same sprite shows different
            // tiles in the front pass and in other passes.
            rearLayer.setRegion(renderer.isObjectPass() ? spec.getTopNeighbour() : spec.getCornerTile());
            renderer.pushState();
            rearLayer.draw(renderer.getBatch(), 1);
        }
    }

    @Override
    public void drawArrow(DrawContext context) {

        // The icon is centred on the midpoint of the front and rear positions with a further -25
        // on y; the midpoint is computed only while waiting.
        boolean waiting = isWaiting();
        Vector2 avg = waiting ? Geometry.midpoint(getFrontPosition(), getRearPosition()) : null;

        if (waiting) {
            arrowIcon.setPosition(avg.x - arrowIcon.getOriginX(), avg.y - arrowIcon.getOriginY() + - 25);
            arrowIcon.draw(context.getBatch(), 1);
        }
    }

    /**
     * This is where the renderable updates the physical model
     *
     * @param delta the current tick
     */
    @Override
    public void updatePhysics(float delta) {
        // The front position is recorded before the update so that any movement can mark the
        // transform dirty afterwards.
        float ox = getFrontPosition().x;
        float oy = getFrontPosition().y;

        if (!isFinished()) {

            if (isWaiting()) {
                arrowIcon.act(delta);
            }
            super.updatePhysics(delta);

        } else {

            if (body != null) {
                // Body coordinates are world coordinates times 0.05, so dividing reverses this: a
                // body x of 10 gives 200.
                position.x = body.getTransform().getPosition().x / 0.05f;
                position.y = body.getTransform().getPosition().y / 0.05f;
                float rads = body.getTransform().getRotation();
                setHeading(rads);
                if (isPhysical()) {
                    // For physical vehicles, the render position is the body position plus
                    // rotationOffset rotated by the body angle.
                    tempVector.set(rotationOffset, 0).rotateRad(rads);
                    this.renderPosition.set(tempVector).add(position);
                }
            }
            super.updatePhysics(delta);
        }

        // Once the flag is dirty it stays dirty until getTransform refreshes it, so a frame
        // without movement does not clear it.
        if (!transformDirty) {
            transformDirty = (ox != getFrontPosition().x) || (oy != getFrontPosition().y);
        }
    }

    public void markTransformDirty() {
        this.transformDirty = true;
    }

    /**
     * True while a physics body exists, from createBody after a finish until removeFromRoute
     * destroys it.
     */
    public boolean hasBody() {
        return body != null;
    }

    /**
     * Polls for a new transform
     * @param stationary true to return the cached transform without updating it
     * @return the transform to use
     */
    @Override
    public Transform getTransform(boolean stationary) {
        // A stationary request returns the cache without refreshing, even when it is dirty, and
        // the flag is cleared only by a refresh. The rotation stored is the negated heading.
        if (!transformDirty || stationary) {
            return cachedTransform;
        }

        cachedTransform.setX(getX());
        cachedTransform.setY(getY());
        cachedTransform.setRotation(-getHeading());
        transformDirty = false;
        return cachedTransform;
    }

    /**
     * The display info
     * @return the display info
     */
    @Override
    public Transform getDisplayInfo() {
        // Returns identity while the cache is stale or the vehicle is hidden, so display info
        // comes only from a refreshed transform.
        if (transformDirty || !isVisible()) {
            return EmptyTransform.getInstance();
        } else {
            return cachedTransform;
        }
    }


    /**
     * Creates the physics body for this vehicle
     * @param scene passed on to the base vehicle
     */
    @Override
    public void createBody(GameContext scene) {
        // isFinished is read before the base createBody runs, so the decision rests on the state
        // from before that call.
        boolean invalid = isFinished();

        super.createBody(scene);

        if (!invalid) {

            if (getTransform(true) != EmptyTransform.getInstance()) {

                BodyDef def = new BodyDef();
                def.type = BodyDef.BodyType.DynamicBody;
                def.position.set(0, 0);
                def.linearDamping = 1.7f;
                // The body starts with velocity scaled by 0.05, and setTransform later moves it
                // to the current position and heading.
                def.linearVelocity.x = velocity.x * 0.05f;
                def.linearVelocity.y = velocity.y * 0.05f;
                def.angularDamping = 2.5f;
                def.angularVelocity = 0f;

                body = PhysicsManager.getInstance().getWorld().createBody(def);

                // The box half-sizes use integer halving before the scale. Direction 40, count 20
                // and column count 10 give half-sizes 1.0 and 0.5, with a centre offset of 0.5.
                float w = spec.getDirection() / 2;
                float  h = spec.getCount() / 2;
                float  o = spec.getDirection() / 2 - spec.getColumnCount();

                PolygonShape shape = new PolygonShape();
                shape.setAsBox(w * 0.05f, h * 0.05f, new Vector2(o * 0.05f, 0), 0);

                FixtureDef fixture = new FixtureDef();
                fixture.shape = shape;
                fixture.density = 1000f;
                fixture.friction = 2.5f;
                fixture.restitution = 0f;
                fixture.filter.categoryBits = 1;
                fixture.filter.maskBits = 3;

                body.createFixture(fixture);
                // The shape is released after the fixture has been created from it.
                shape.dispose();

                body.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
            }

            // Both indicators are turned on together here, whether or not a body was created.
            setIndicators(true, true);
        }
    }

    /**
     * Checks and returns which state the blinkers are in
     * @return true if left blinker is active
     */
    protected boolean isLeftBlinking() {
        // A blinker shows only when it is enabled and the shared phase is lit, so both sides flash
        // in sync.
        return leftIndicatorOn && blinkPhase;
    }

    /**
     * Checks and returns which state the blinkers are in
     * @return true if right blinker is active
     */
    protected boolean isRightBlinking() {
        return rightIndicatorOn && blinkPhase;
    }

    /**
     * Determines the stop light state
     * @return true while stopped or shortly after
     */
    protected boolean isStopLightOn() {
        return stopped || (stoppedTime < 0.5f);
    }

    /**
     * Enable indicators
     * @param left the left indicator
     * @param right the right indicator
     */
    public void setIndicators(boolean left, boolean right) {
        // When both blinkers were off, the timer resets and the phase starts lit, so a newly
        // enabled blinker shows at once. Switching sides while already blinking keeps the current
        // rhythm.
        if (!leftIndicatorOn && !rightIndicatorOn) {
            blinkTimer = 0;
            blinkPhase = true;
        }
        leftIndicatorOn = left;
        rightIndicatorOn = right;
    }


}
