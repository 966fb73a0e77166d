/*
 * Draws a signal pole with its arm, brace, glow, halo, label marker and direction or stop sign for
 * a lane node. Pole options are kept as bits in mPoleMask (1 bulb, 2 countdown, 4 side lamps) plus
 * a lazily created RouteHighlighter. updateLamps recomputes the rotation angle, refreshes the
 * highlighter and decides whether any linked segment is active. It is rerun from update, refresh
 * and most setters. The render passes only read that cached state, so a change that skips
 * updateLamps stays invisible until the next update. The lamp index is stored with the node's
 * start data.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.ApproachLink;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.game.world.turn.RouteHighlighter;
import se.nornevan.software.trafficbuilder.game.world.turn.Turnable;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;

public class TrafficLaneController extends ApproachLink implements Drawable, Turnable {


    private static final long serialVersionUID = -6391783224584861858L;
    /**
     * Holds the node angle converted to degrees plus 90. It is cached by updateLamps and used as
     * the rotation in renderLamp.
     */
    private float mAngleDegree;
    private boolean mLampLeft;
    /**
     * Stays null until updateLamps runs while hasPole() is true. Every accessor below then reports
     * false, and the render passes only dereference it after isSupportVisible() returned true.
     */
    private RouteHighlighter mPoleSupport;
    /**
     * Tells whether any next or previous segment is active; the pole, brace and glow need this or
     * isLampEnabled().
     */
    private boolean mSegmentVisible=true;
    private int mPoleMask =0;
    private int mLamp=0;
    /**
     * Only suppresses the glow and halo; the pole, arm and brace are still drawn.
     */
    private boolean mLampForcedOff=false;

    public TrafficLaneController(RoadElementType type) {
        super(type);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        updateLamps();
    }

    /**
     * Mask 5 covers bits 1 and 4, so either the bulb or the side lamps count. For example,
     * mPoleMask 4 gives 5 & 4 = 4, so true; mPoleMask 2 (countdown only) gives 0, so false.
     */
    public boolean hasLampArm() {
        return testMaskBit(5);
    }

    /**
     * Only the bits in mask change. For example, clearing 2 from mask 7 gives ~2 & 7 = 5.
     */
    private void setMaskBit(int mask, boolean set) {
        if (set)
            mPoleMask = mask | mPoleMask;
        else
            mPoleMask = ~mask & mPoleMask;
    }

    private boolean testMaskBit(int mask) {
        return (mask & mPoleMask)!=0;
    }

    /**
     * Calls updateLamps so the highlighter's selected state follows the new hasLampArm() value at
     * once.
     */
    public void setBulbOn(boolean on) {
        setMaskBit(1,on);
        updateLamps();

    }

    @Override
    public void setCountdownVisible(boolean visible) {
        setMaskBit(2,visible);
    }

    @Override
    public boolean isCountdownVisible() {
        return testMaskBit(2);
    }

    @Override
    public void setLampIndex(int lamp) {
        mLamp=lamp;
        updateLamps();
    }

    @Override
    public int getLampIndex() {
        return mLamp;
    }

    @Override
    public void refreshNeighbours() {
        super.refreshNeighbours();
        updateLamps();
    }

    private void updateLamps() {
        // The angle is only refreshed when a segment is attached; otherwise the previous value is
        // kept.
        if (getSegment()!=null) {
            mAngleDegree = (float)Math.toDegrees( RoadCurves.getNodeAngle(this) )+90;
        }

        if (hasPole()) {
            if (mPoleSupport==null) {
                mPoleSupport = new RouteHighlighter(this);
            }
            // isPoleVisible reports this selected state.
            mPoleSupport.setSelected(hasLampArm());
            mPoleSupport.highlightRoute();
        }

        // visible as soon as any connected segment on either side is active
        mSegmentVisible=false;
        for(int i=0;i<getNextCount();i++) {
            final RoadElement segment = getNextLink(i).getNode().getSegment();
            if ( segment!=null && segment.isActive()) {
                mSegmentVisible=true;
                break;
            }
        }

        if (!mSegmentVisible) {
            for(int i=0;i<getPrevCount();i++) {
                // Previous links reach their segment the same way as next links,
                // through getNode().
                final RoadElement segment = getPrevLink(i).getNode().getSegment();
                if (segment !=null && segment.isActive()) {
                    mSegmentVisible=true;
                    break;
                }
            }
        }

    }

    @Override
    public void setSideLamps(boolean sideLamps) {
        super.setSideLamps(sideLamps);
        setMaskBit(4, sideLamps);
        updateLamps();
    }

    @Override
    public RoadSegmentState createLight() {
        // Forces full opacity on whatever paint the superclass builds.
        final RoadSegmentState paint = super.createLight();
        paint.setAlpha(1);
        return paint;
    }

    @Override
    public void setGiveWay(boolean highlighted) {
        super.setGiveWay(highlighted);
        updateLamps();
    }

    @Override
    public void setStop(boolean locked) {
        super.setStop(locked);
        updateLamps();
    }

    @Override
    public void renderForeground(DrawContext context, RoadElement baseSegment) {
        // Nothing is drawn unless getLayer() is at least half the zoom level from Settings2;
        // renderGlow and renderShadow use the same gate.
        if (getLayer() >= Settings2.getInstance().getZoomLevel() / 2) {
            if (isSupportVisible() && context.isOnScreen() ) {
                context.pushState();
                // With the countdown shown, the pole uses poleTexture.getRegionHeight() instead of
                // the fixed 14.
                int size = isCountdownVisible() ? Assets.getInstance().poleTexture.getRegionHeight() : 14;
                if (mSegmentVisible || isLampEnabled()) {
                    TextureRegion pole = Assets.getInstance().poleTexture;
                    Batch batch=context.getBatch();
                    // The pole is shifted left by half of pole.getRegionWidth() from the
                    // highlighter target.
                    float px = mPoleSupport.getTarget().x - pole.getRegionWidth() / 2;
                    float py = mPoleSupport.getTarget().y;
                    float h = size;
                    batch.draw(pole,
                            px,
                            py - h - 0.5f,
                            pole.getRegionWidth(), h + 0.5f);
                }


                if (isLampEnabled()) {
                    TextureRegion arm = Assets.getInstance().armTexture;
                    // The arm follows the path points that setPathVisible passed to the
                    // highlighter.
                    MeshBuilder.drawOffsetVertices(context.getBatch(), 0, -14, mPoleSupport.getPathPoints(), arm);
                }

                // The brace needs both the countdown and a visible pole.
                if (isCountdownVisible() && (mSegmentVisible || isLampEnabled()) ) {
                    TextureRegion arrow = Assets.getInstance().braceTexture;
                    MeshBuilder.drawOffsetVertices(context.getBatch(), 0, -Assets.getInstance().poleTexture.getRegionHeight(), mPoleSupport.getArrowPoints(), arrow);
                }
            }
            if (isLight() && context.isOnScreen()) {
                float x = getX();
                // The label marker sits 14 units above the node position.
                float y = getY() - 14;
                TextureRegion texture = Assets.getInstance().labelTexture;
                context.getBatch().setColor(0,0,0,1);
                context.getBatch().draw(texture, x - 1, y - 2, 2, 4);
            }
        }
    }

    @Override
    public void renderGlow(DrawContext context, RoadElement baseSegment) {
        // The glow needs a visible support, a shown pole, a context that is not hidden, a visible
        // countdown and no forced-off lamp.
        if (getLayer() >= Settings2.getInstance().getZoomLevel() / 2) {
            if (isLight()) {
                getLight().drawHandle(getX()-10,getY()- 10 - 14,context);

                if (context.isDetailEnabled() && Game.getInstance().isShowingLabels()) {
                    context.setAlpha(0.2f);
                    getLight().drawHint(x, y, context);
                }
                if (getLight().isActive()) {
                    getLight().drawActive(x, y, context);
                }



            }
            if (isSupportVisible() && (mSegmentVisible || isLampEnabled())) {
                if (!context.isDaylight() && isCountdownVisible() && !mLampForcedOff) {
                    context.getBatch().setColor(1, 1, 0.8f, 1f);
                    TextureRegion tex = Assets.getInstance().glowTexture;
                    context.getBatch().draw(tex, getX() - 20, getY() - 20 - Assets.getInstance().poleTexture.getRegionHeight(), 40, 40);
                }
            }
        }
    }

    @Override
    public void renderShadow(DrawContext context, RoadElement baseSegment) {
        // Mirrors renderForeground with shadow-coloured drawing. Offsets move along x instead of y
        // and are scaled by the context style's scale.
        if (getLayer() >= Settings2.getInstance().getZoomLevel() / 2) {

                if (isSupportVisible()) {
                    context.getBatch().setColor(0, 0, 0, context.getRenderContext().getShadowAlpha());
                    int size = isCountdownVisible() ? Assets.getInstance().poleTexture.getRegionHeight() : 14;

                    if (mSegmentVisible || isLampEnabled()) {
                        TextureRegion shadow = Assets.getInstance().poleTexture;
                        context.getBatch().draw(shadow, mPoleSupport.getTarget().x, mPoleSupport.getTarget().y - 1.5f, size * context.getRenderContext().getShadowLength(), shadow.getRegionWidth());
                    }


                    if (isLampEnabled()) {
                        TextureRegion arm = Assets.getInstance().armTexture;
                        MeshBuilder.drawOffsetVertices(context.getBatch(), 14.0f * context.getRenderContext().getShadowLength(), 0, mPoleSupport.getPathPoints(), arm);
                    }

                    if (isCountdownVisible() && (mSegmentVisible || isLampEnabled())) {
                        TextureRegion arrow = Assets.getInstance().braceTexture;
                        MeshBuilder.drawOffsetVertices(context.getBatch(), Assets.getInstance().poleTexture.getRegionHeight() * context.getRenderContext().getShadowLength(), 0, mPoleSupport.getArrowPoints(), arrow);
                    }
                }
            if (isLight()) {
                getLight().drawShadow(getX(),getY(),context);
            }
            // The halo uses the same conditions as the glow in renderGlow, at lower alpha, rotated
            // by the highlighter's angle.
            if (isSupportVisible() && (mSegmentVisible || isLampEnabled())) {
            if (!context.isDaylight() && isCountdownVisible() && !mLampForcedOff) {
                context.getBatch().setColor(1, 1, 0.8f, 0.2f);
                TextureRegion tex = Assets.getInstance().haloTexture;
                context.getBatch().draw(tex,
                        getX() - 70,
                        getY() - 70,
                        70, 70,
                        2 * 70,
                        2 * 70,
                        1,
                        1,
                        mPoleSupport.getAngle());
            }
        }
        }
    }

    @Override
    public void renderOutline(DrawContext context, RoadElement baseSegment) {
        drawNextLinksFiltered(Assets.getInstance().shadowTexture,context,baseSegment,true);
    }

    @Override
    public void renderOverlay(DrawContext context, RoadElement baseSegment) {


    }


    @Override
    public void renderLamp(DrawContext context, RoadElement baseLamp) {
        // The direction texture takes priority. The stop texture is drawn only when no direction
        // is shown and the stop is visible or a label exists. Both are rotated by mAngleDegree,
        // with half of texture.getRegionWidth() and texture.getRegionHeight() as offsets.
        if (mustGiveWay()) {
            context.pushState();
            TextureRegion texture = Assets.getInstance().directionTexture;
            float pw=texture.getRegionWidth() / 2;
            float ph=texture.getRegionHeight() / 2;
            context.getBatch().draw(texture,
                    getX() - pw,
                    getY() - ph,
                    pw, ph,
                    texture.getRegionWidth(),
                    texture.getRegionHeight(),
                    1, 1, mAngleDegree);
        } else if (isStopped() || isLight()) {
            context.pushState();
            TextureRegion texture = Assets.getInstance().stopTexture;
            float pw=texture.getRegionWidth() / 2;
            float ph=texture.getRegionHeight() / 2;
            context.getBatch().draw(texture,
                    getX() - pw,
                    getY() - ph,
                    pw, ph,
                    texture.getRegionWidth(),
                    texture.getRegionHeight(),
                    1, 1, mAngleDegree);
        }
    }

    @Override
    public boolean isPoleVisible() {
        if (mPoleSupport!=null)
            return mPoleSupport.isSelected();
        else
            return false;
    }

    public boolean isSupportVisible() {
        if (mPoleSupport!=null)
            return mPoleSupport.isHighlighted();
        else
            return false;
    }

    @Override
    public void setHighlighted(boolean visible, boolean left) {
        if (mPoleSupport!=null) {
            mPoleSupport.setHighlighted(visible, left);
            mLampLeft=left;
        }
    }

    public boolean isLampEnabled() {
        if (mPoleSupport!=null)
            return mPoleSupport.isPathVisible();
        else
            return false;
    }

    @Override
    public void setPathVisible(boolean visible, Vector2 from, Vector2 to) {
        if (mPoleSupport!=null) {
            mPoleSupport.setPathVisible(visible,from,to);
        }
    }


    @Override
    public float getAngle() {
        return mAngleDegree;
    }

    @Override
    protected float updateMostNext() {
        double maxConnections = (float) getSegment().getMaxConnections();

        if (maxConnections > LaneElement.speedThresholdHigh) {
            return 3;
        } else if (maxConnections > LaneElement.speedThresholdLow) {
            return 2;
        }

        return 1;
    }

    /**
     * Does not rerun updateLamps; the flag is read only by renderGlow and renderShadow.
     */
    public void setLampForcedOff(boolean forced) {
        mLampForcedOff=forced;
    }

    public boolean isLampForcedOff() {
        return mLampForcedOff;
    }

    public boolean isLampLeft() {
        return mLampLeft;
    }

    /**
     * Set while this node is one end of a highlighted route, so that the route highlighter keeps
     * the arrow side it was given.
     */
    private boolean mMarked = false;

    @Override
    public void setMarked(boolean marked) {
        mMarked = marked;
    }

    @Override
    public boolean isLocked() {
        return mMarked;
    }

    /** The lamp index doubles as the turn type: 1 left, 2 right, anything else none. */
    @Override
    public int getTurnType() {
        return mLamp;
    }

    /**
     * Set by the lane that meets here when a lane at this node carries trams, whose overhead wires
     * the lamp has to share.
     */
    private boolean mHasTram = false;

    public void setHasTram(boolean hasTram) {
        mHasTram = hasTram;
    }

    public boolean hasTram() {
        return mHasTram;
    }

    @Override
    public void load(DataReader<Integer> cd, DataWriter userData) {
        super.load(cd, userData);
        mLamp=userData.getInt("lm", 0);
        setMaskBit(4, hasPole());
    }

    @Override
    public void save(DataWriter userData) {
        super.save(userData);
        userData.put("lm", Integer.valueOf(mLamp));
    }



}
