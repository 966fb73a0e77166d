/*
 * A street lamp overlay with a rotatable head, an optional second light on the opposite side, and
 * one of four light colours. The angle is kept in degrees in mAngle, and the editor handle adds
 * its change to it. updateLight turns the light offset to match the angle, and both draw methods
 * place the glow and beam from that offset. drawLabel draws the pole and head in the object pass
 * plus the glows at night; drawSelection draws the ground shadow and the light beam in the shadow
 * pass.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class StreetLamp extends OverlayBase {

    /**
     * Each colour carries an id from 1 to 4; save writes the id and load looks it up in this
     * array.
     */
    public static final LaneColor[] COLORS = new LaneColor[]{
            new LaneColor(new Color(1f, 1f, 0.8f, 1f), 1),
            new LaneColor(new Color(0.9f, 0.9f, 1f, 1f), 2),
            new LaneColor(new Color(1, 1, 1, 1f), 3),
            new LaneColor(ColorEffect.fromBytes(246, 255, 79, 255), 4)
    };

    private static final int SHADOW_HEIGHT = Assets.getInstance().lampShadowTexture.getRegionHeight();

    private float mAngle;
    private LaneColor mColor = COLORS[0];
    private final float mOriginX;
    private final float mOriginY;
    private final Vector2 mLightPos = new Vector2();
    private boolean mTwoSided = false;

    private final AngleIndicator mAngleVector = new AngleIndicator(this) {
        @Override
        protected void onAngleChanged(float angle) {
            // The handle reports a change in radians; it is converted and added, so mAngle holds
            // the running total in degrees.
            StreetLamp.this.mAngle += Math.toDegrees(angle);
            StreetLamp.this.updateLight();
        }
    };


    public StreetLamp(LightType onEnum) {
        super(onEnum);

        mOriginX = Assets.getInstance().lampHeadTexture.getRegionWidth() / 2.0F;
        // The pivot is centred horizontally and half a width below the top of the head texture;
        // for a 20 by 60 region it is (10, 50).
        mOriginY = Assets.getInstance().lampHeadTexture.getRegionHeight() - mOriginX;

        setEditorPoints(new Marker[]{this, mAngleVector});
        setRenderMask(12);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        updateLight();

        // A fixed 180 by 70 box centred on the lamp, whatever its angle or sidedness.
        mBoundingBox.set(getX() - 90, getY() - 35, 180, 70);

    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    private void updateLight() {

        mAngleVector.syncPosition();

        // Light sits at the tip of the lamp head, turned by the lamp angle
        mLightPos.set(Assets.getInstance().lampHeadTexture.getRegionHeight() - 3, 0);
        mLightPos.rotateDeg(mAngle);

    }

    @Override
    public void drawLabel(DrawContext should) {

        final boolean drawLight = !should.isDaylight();

        should.resetColor();

        if (should.isObjectPass()) {
            final TextureRegion shadow = Assets.getInstance().lampShadowTexture;
            // The pole sprite hangs below the lamp position, and the head is drawn SHADOW_HEIGHT
            // higher so it sits on top of the pole.
            should.getBatch().draw(shadow, getX() - mOriginX, getY() - SHADOW_HEIGHT, shadow.getRegionWidth(), SHADOW_HEIGHT + 1);

            final TextureRegion texStand = mTwoSided ? Assets.getInstance().lampHeadTwoSidedTexture : Assets.getInstance().lampHeadTexture;

            should.getBatch().draw(texStand, getX() - mOriginX, getY() - SHADOW_HEIGHT - mOriginY, mOriginX, mOriginY,
                    texStand.getRegionWidth(), texStand.getRegionHeight(), 1, 1, 90.0F + mAngle);
        }

        if (drawLight) {
            should.getBatch().setColor(mColor.getColor());
            final TextureRegion lightGlow = Assets.getInstance().lightGlowTexture;
            // A 40 by 40 glow centred on the light point; the second glow uses the negated offset,
            // mirroring the light through the lamp base.
            should.getBatch().draw(lightGlow, getX() + mLightPos.x - 20, getY() + mLightPos.y - 20 - SHADOW_HEIGHT, 40, 40);

            if (mTwoSided) {
                should.getBatch().draw(lightGlow, getX() - mLightPos.x - 20, getY() - mLightPos.y - 20  - SHADOW_HEIGHT, 40, 40);
            }
        }
    }

    @Override
    public void drawSelection(DrawContext should) {
        final boolean drawLight = !should.isDaylight();

        should.resetColor();

        if (should.isShadowPass()) {

            should.useShadowColor();

            final TextureRegion shadow = Assets.getInstance().lampShadowTexture;
            // Width and height are swapped and the width is scaled by SHADOW_HEIGHT times the
            // slope, so the pole shadow lies along the ground and lengthens with the slope.
            should.getBatch().draw(shadow, getX() - mOriginX, getY() - 1, SHADOW_HEIGHT * should.getRenderContext().getShadowLength(), shadow.getRegionWidth());

            final TextureRegion texStand = mTwoSided ? Assets.getInstance().lampHeadTwoSidedTexture : Assets.getInstance().lampHeadTexture;

            // The head shadow is shifted sideways by the same length so it sits at the far end of
            // the pole shadow.
            should.getBatch().draw(texStand, getX() - mOriginX + SHADOW_HEIGHT * should.getRenderContext().getShadowLength(), getY() - mOriginY, mOriginX, mOriginY,
                    texStand.getRegionWidth(), texStand.getRegionHeight(), 1, 1, 90.0F + mAngle);
        }

        if (drawLight && should.isShadowPass()) {
            // Beams reuse the light colour at 0.2 alpha.
            should.getBatch().setColor(mColor.getColor().r, mColor.getColor().g, mColor.getColor().b, 0.2f);

            if (mTwoSided) {
                final TextureRegion beam = Assets.getInstance().twoSidedBeamTexture;
                // The two-sided beam is centred on the lamp itself, while the single beam is
                // centred on the light point; both pivot at their centres and turn by mAngle plus
                // 180.
                should.getBatch().draw(beam, getX() - 88, getY() - 70, 88, 70, 176, 140, 1, 1, mAngle + 180);
            } else {
                final TextureRegion beam = Assets.getInstance().beamTexture;
                should.getBatch().draw(beam, getX() + mLightPos.x - 70, getY() + mLightPos.y - 70, 70, 70, 140, 140, 1, 1, mAngle + 180);
            }
        }
    }

    @Override
    public void save(DataWriter json) {
        super.save(json);

        json.put("a", Float.valueOf(mAngle));
        json.put("s", Boolean.valueOf(mTwoSided));
        json.put("c", Integer.valueOf(mColor.getId()));
    }

    @Override
    public void load(DataReader<Integer> in, DataWriter json) {
        super.load(in, json);

        // Missing keys fall back to the values already held, so a lamp saved without them keeps
        // its defaults.
        mAngle = json.getFloat("a", mAngle);
        mTwoSided = json.getBoolean("s", mTwoSided);
        mColor = LaneColor.findById(COLORS, json.getInt("c", mColor.getId()));

        updateBounds();
        // The handle is turned to the loaded angle after the bounds are set, and the light is
        // recomputed afterwards so it follows the handle.
        mAngleVector.advance((float) Math.toRadians(mAngle));
        updateLight();
    }

    @Override
    public void update(float seconds) {
    }

    public boolean isTwoSided() {
        return mTwoSided;
    }

    public void setTwoSided(boolean twoSided) {
        // No recomputation is needed, since both draw methods read the flag each time they run.
        mTwoSided = twoSided;
    }

    public LaneColor getColor() {
        return mColor;
    }

    public void setColor(LaneColor color) {
        mColor = color;
    }

    @Override
    public void onCreated(OverlayBase copyFrom) {
        super.onCreated(copyFrom);

        if (copyFrom instanceof StreetLamp) {
            StreetLamp copyFromL = (StreetLamp)copyFrom;

            setTwoSided(copyFromL.isTwoSided());
            mColor = copyFromL.getColor();
            // Copies the angle and turns the handle to match, so the new lamp faces the same way
            // as its source.
            mAngle = copyFromL.mAngle;

            mAngleVector.advance((float) Math.toRadians(mAngle));
            updateLight();
        }
    }

    @Override
    public void setPlaying(boolean value) {

    }
}
