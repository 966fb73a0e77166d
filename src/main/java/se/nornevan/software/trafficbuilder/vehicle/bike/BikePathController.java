/*
 * A bike path link node that can carry a lamp, a bike marking or a pole with a control.
 * updatePolePosition derives mAngleDegree and mPolePosition from the node's angle and its
 * element's width. Every override that changes pole-related state, plus refresh and onStart, calls
 * it after the base method, so the cached values match the new state. The draw methods only read
 * these cached values; each one that uses the pole first checks hasPole and that mPolePosition is
 * not null.
 */
package se.nornevan.software.trafficbuilder.vehicle.bike;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.ApproachLink;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Link node of a bike path with an optional pole and controls.
 */
public class BikePathController extends ApproachLink {

    /**
     * Fixed serial version so serialized nodes stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -2774141644767320577L;

    /**
     * Node angle in degrees plus 90; it keeps its old value while the node has no element.
     */
    private float mAngleDegree;
    /**
     * Created lazily the first time a pole exists with an element; it stays null otherwise and is
     * left in place if the pole is later removed.
     */
    private Vector2 mPolePosition;

    public BikePathController(RoadElementType type) {
        super(type);
    }

    private void updatePolePosition() {
        final RoadElement element = getSegment();
        if (element != null) {
            // A node angle of 0 radians gives 90 degrees, and PI/2 gives 180.
            mAngleDegree = (float) Math.toDegrees(RoadCurves.getNodeAngle(this)) + 90;
        }
        if (isLight() && element != null) {
            if (mPolePosition == null) {
                mPolePosition = new Vector2();
            }
            // Built from half the element width and mAngleDegree, relative to this node, so a
            // 20-wide element places the pole 10 units away.
            mPolePosition.set(element.getWidth() / 2, 0).rotateDeg(mAngleDegree).add(this);
        }
    }

    @Override
    public void refreshNeighbours() {
        // The base refresh runs first so the pole uses the refreshed angle and element.
        super.refreshNeighbours();
        updatePolePosition();
    }

    @Override
    public void setGiveWay(boolean giveWay) {
        super.setGiveWay(giveWay);
        updatePolePosition();
    }

    @Override
    public void setStop(boolean stop) {
        super.setStop(stop);
        updatePolePosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePolePosition();
    }

    @Override
    public void setLightEnabled(boolean enabled) {
        super.setLightEnabled(enabled);
        updatePolePosition();
    }

    @Override
    public void drawTrigger(DrawContext context, RoadElement element) {
        drawNextLinks(Assets.getInstance().linkMarker, context, element);
    }

    @Override
    public void drawConnect(DrawContext context, RoadElement element) {
        drawNextLinksFiltered(Assets.getInstance().linkArrow, context, element, true);
    }

    @Override
    public void drawRender(DrawContext context, RoadElement element) {
        // A lamp takes precedence; the bike region is drawn only when there is no lamp but there
        // is a marking or a pole.
        if (mustGiveWay()) {
            context.beginSprites();
            TextureRegion signRegion = Assets.getInstance().lampRegion;
            final float halfW = signRegion.getRegionWidth() / 2;
            final float halfH = signRegion.getRegionHeight() / 2;
            // Drawn centred on the node, rotated by the cached angle about its middle.
            context.getBatch().draw(signRegion, getX() - halfW, getY() - halfH, halfW, halfH, signRegion.getRegionWidth(), signRegion.getRegionHeight(), 1, 1, mAngleDegree);
        } else if (isStopped() || isLight()) {
            context.beginSprites();
            TextureRegion bikeRegion = Assets.getInstance().bikeRegion;
            final float halfW = bikeRegion.getRegionWidth() / 2;
            final float halfH = bikeRegion.getRegionHeight() / 2;
            context.getBatch().draw(bikeRegion, getX() - halfW, getY() - halfH, halfW, halfH, bikeRegion.getRegionWidth(), bikeRegion.getRegionHeight(), 1, 1, mAngleDegree);
        }
    }

    @Override
    public void drawForeground(DrawContext context, RoadElement element) {
        if (isLight() && context.isPoleVisible() && mPolePosition != null) {
            context.beginSprites();
            TextureRegion poleRegion = Assets.getInstance().poleRegion;
            // The pole sprite is 8.5 tall, ending 8.5 below mPolePosition.y.
            context.getBatch().draw(poleRegion, mPolePosition.x - poleRegion.getRegionWidth() / 2, mPolePosition.y - 8 - 0.5f, poleRegion.getRegionWidth(), 8.5f);

            float px = mPolePosition.x;
            float py = mPolePosition.y - 8;
            TextureRegion poleCapRegion = Assets.getInstance().poleCapRegion;
            // The batch gets 0, 0, 0, 1 just before the cap is drawn.
            context.getBatch().setColor(0.f, 0.f, 0.f, 1);
            // The cap is a 2 by 4 region centred on the pole top at (px, py).
            context.getBatch().draw(poleCapRegion, px - 1f, py - 2f, 2f, 4f);
        }
    }

    @Override
    public void drawFrame(DrawContext context, RoadElement element) {
        if (isLight() && mPolePosition != null) {
            final float x = mPolePosition.x;
            final float y = mPolePosition.y - 8;
            // The handle's 10 offsets place it around the pole top at (x, y).
            getLight().drawHandle(x - 10, y - 10, context);
            if (context.isEditMode() && Game.getInstance().isHintsEnabled()) {
                context.setAlpha(0.2f);
                // The hint goes at the node's own coordinates, not the pole, with 0.2 alpha while
                // editing with hints on.
                getLight().drawHint(this.x, this.y, context);
            }
            if (getLight().isActive()) {
                getLight().drawActive(x, y, context);
            }
        }
    }

    @Override
    public void drawBackground(DrawContext context, RoadElement element) {
        if (isLight() && mPolePosition != null) {
            // Shadow opacity comes from the current lighting.
            context.getBatch().setColor(0.f, 0.f, 0.f, context.getRenderContext().getShadowAlpha());
            TextureRegion poleRegion = Assets.getInstance().poleRegion;
            // The shadow length sets the stretch of the pole shadow, so a length of 2 gives 16.
            context.getBatch().draw(poleRegion, mPolePosition.x, mPolePosition.y - 1.5f, context.getRenderContext().getShadowLength() * 8, poleRegion.getRegionWidth());
            getLight().drawShadow(getX(), getY(), context);
        }
    }
}
