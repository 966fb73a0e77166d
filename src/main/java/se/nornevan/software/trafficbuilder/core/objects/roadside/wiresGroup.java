/*
 * Shared drawing of the small upright props (bins, bollards, cones, crates, lanterns, poles,
 * signs): a ground piece centred on the position, an upright body standing on it in the prop's
 * tint, and a shadow strip thrown sideways by the light, as long as the prop is tall. The light's
 * side picks the left or right body and shadow sprites. Subclasses choose which pass draws what
 * and add their own saved state on top of writeState and readState.
 */
package se.nornevan.software.trafficbuilder.core.objects.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public abstract class wiresGroup extends OverlayBase {

    private static final long serialVersionUID = -2630911385744530143L;

    private final TextureRegion mBase;
    private final TextureRegion mShadowLeft;
    private final TextureRegion mShadowRight;
    private final TextureRegion mBodyLeft;
    private final TextureRegion mBodyRight;
    /** How far below the position the foot of the upright is drawn. */
    private final float mFootOffset;
    /** Height of the prop; the shadow is this long times the light's shadow length. */
    private final float mHeight;
    /** Thickness of the shadow strip. */
    private final float mShadowWidth;
    private final Color mTint = new Color();

    /**
     * @param base        ground piece, centred on the position
     * @param shadowLeft  shadow thrown to the left (morning light)
     * @param shadowRight shadow thrown to the right
     * @param bodyLeft    upright seen with the light from the left
     * @param bodyRight   upright seen with the light from the right
     */
    protected wiresGroup(LightType type, TextureRegion base, TextureRegion shadowLeft, TextureRegion shadowRight,
                         TextureRegion bodyLeft, TextureRegion bodyRight, float footOffset, float height,
                         float shadowWidth, Color tint) {
        super(type);
        mBase = base;
        mShadowLeft = shadowLeft;
        mShadowRight = shadowRight;
        mBodyLeft = bodyLeft;
        mBodyRight = bodyRight;
        mFootOffset = footOffset;
        mHeight = height;
        mShadowWidth = shadowWidth;
        mTint.set(tint);
    }

    /** The colour the upright is drawn in. */
    public void setTint(Color tint) {
        mTint.set(tint);
    }

    public Color getTint() {
        return mTint;
    }

    /** The ground piece, untinted, centred on the position. */
    protected void drawGround(DrawContext dc) {
        dc.beginSprites();
        dc.resetColor();
        dc.getBatch().draw(mBase, x - mBase.getRegionWidth() / 2f, y - mBase.getRegionHeight() / 2f,
                mBase.getRegionWidth(), mBase.getRegionHeight());
    }

    /**
     * The shadow strip from the foot towards the side the light throws it. In the selection pass
     * it keeps the pass's colour, so the selection outline follows the shadow too.
     */
    protected void drawShadow(DrawContext dc, boolean selection) {
        float length = mHeight * dc.getRenderContext().getShadowLength();
        TextureRegion shadow = length < 0 ? mShadowLeft : mShadowRight;
        if (!selection) {
            dc.useShadowColor();
        }
        dc.beginSprites();
        // A negative width draws the strip leftwards from the foot.
        dc.getBatch().draw(shadow, x, y - mShadowWidth / 2f, length, mShadowWidth);
        if (!selection) {
            dc.resetColor();
        }
    }

    /** The upright body in the prop's tint, standing on the ground piece. */
    protected void drawUpright(DrawContext dc) {
        TextureRegion body = dc.getRenderContext().getShadowLength() < 0 ? mBodyRight : mBodyLeft;
        dc.beginSprites();
        dc.setColor(mTint);
        dc.getBatch().draw(body, x - body.getRegionWidth() / 2f, y - mFootOffset,
                body.getRegionWidth(), body.getRegionHeight());
        dc.resetColor();
    }

    /** Shadow and ground pass. */
    public abstract void drawOverlay(DrawContext dc);

    /** Upright pass. */
    public abstract void drawBase(DrawContext dc);

    @Override
    public void updateBounds() {
        float width = Math.max(mBase.getRegionWidth(), mBodyLeft.getRegionWidth());
        float top = y - mFootOffset + Math.max(mBodyLeft.getRegionHeight(), mBodyRight.getRegionHeight());
        float bottom = Math.min(y - mBase.getRegionHeight() / 2f, y - mFootOffset);
        mBoundingBox.set(x - width / 2f, bottom, width, top - bottom);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean isPlaying) {
    }

    /** Saves the prop's own settings; the plain props have none beyond position and layer. */
    public void writeState(DataWriter data) {
    }

    /** Reads what writeState saved, then brings the bounds to the loaded position. */
    public void readState(DataReader<Integer> reader, DataWriter data) {
        updateBounds();
    }

    /** Takes the layer and the tint of another prop, as a fresh copy of a template does. */
    public void copyFrom(OverlayBase source) {
        setLayer(source.getLayer());
        if (source instanceof wiresGroup) {
            setTint(((wiresGroup) source).mTint);
        }
    }
}
