/*
 * Draws a lamp with a pulsing glow that appears only while playing. update advances mTick at
 * mTickSpeed per second and turns it into the glow's alpha through Units.pulse. drawLamp uses that
 * alpha only when mPlay is set, and drawGlow adds a shadow strip whose length follows the
 * lighting. setPlaying both switches the glow and restarts mTick at a random phase.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Blinker extends OverlayBase {

    private static final com.badlogic.gdx.graphics.Color LIT_COLOR = com.badlogic.gdx.graphics.Color.ORANGE;

    private boolean mPlay;
    private float mTickSpeed;
    private float mTick;
    private float mAlpha;

    public Blinker(LightType world) {
        super(world);

        mTickSpeed = 0f;
        // Overwrites the zero speed set just above, giving each blinker a period of 1.2 s plus a
        // random extra.
        setPeriod(1.2f + Units.random());
        mTick = 0f;
        mAlpha = mTick;
        setLayer(6);
    }

    @Override
    public void update(float dt) {
        mTick += dt*mTickSpeed;
        // The glow's alpha follows the tick
        mAlpha = Units.pulse(mTick);
    }

    public void drawGlow(DrawContext dc) {
        if (dc.shadowsEnabled()) {
            final com.badlogic.gdx.graphics.g2d.TextureRegion shape = Assets.getInstance().lineShadow;

            dc.useShadowColor();
            dc.beginSprites();

            final float length = 6f;
            final float scale = dc.getRenderContext().getShadowLength();

            dc.getBatch().draw(shape, x, y - 1.5f, length * scale, 3f);
        }
    }

    public void drawLamp(DrawContext dc) {
        dc.beginSprites();
        dc.resetColor();

        final com.badlogic.gdx.graphics.g2d.TextureRegion lampSkin = Assets.getInstance().blinkerLamp;
        // x is x minus half of lampSkin.getRegionWidth(), the same value then passed as the width
        // argument, so the lamp is centred on x; y is y - 7.5.
        dc.getBatch().draw(lampSkin, x - lampSkin.getRegionWidth()/2f, y - 7.5f, lampSkin.getRegionWidth(), lampSkin.getRegionHeight());

        if (mPlay) {
            dc.getBatch().setColor(LIT_COLOR.r, LIT_COLOR.g, LIT_COLOR.b, mAlpha);
            final com.badlogic.gdx.graphics.g2d.TextureRegion shape = Assets.getInstance().lightGlow;
            // The 26 by 26 square starting at x - 13, y - 18 is centred on the point (x,
            // y - 5).
            dc.getBatch().draw(shape, x - 13f, y - 13f - 5f, 26f, 26f);
        }
    }

    @Override
    public void drawSelection(DrawContext dc) {
        drawGlow(dc);
    }

    @Override
    public void drawBack(DrawContext dc) {
        drawLamp(dc);
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlay = playing;
        // Picking a new random start each time keeps blinkers that start together from pulsing in
        // step.
        mTick = Units.random()*10f;
    }

    public void setPeriod(float seconds) {
        // mTick grows by π over one period; for a period of 2 s the speed is about 1.571 per
        // second.
        mTickSpeed = (float) Math.PI / seconds;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        mBoundingBox.set(getX() - 20f, getY() - 20f, 40f, 40f);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void load(DataReader<Integer> is, DataWriter state) {
        super.load(is, state);

        updateBounds();
    }
}
