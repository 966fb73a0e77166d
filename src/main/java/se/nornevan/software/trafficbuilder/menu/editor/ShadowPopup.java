/*
 * Draws a popup as a shadow quad plus a connector quad running toward a target point, then a fill
 * region tinted with currentColor, a translucent content image and an optional marker icon.
 * setBounds and setPlacement store the anchor and target and rebuild both vertex arrays through
 * updateGeometry, so the drawn geometry always matches the last call. setImage must run before
 * setFillRatio, because setFillRatio reads sourceRegion and fullRegion to crop shadowRegion. Pool
 * state lives in the PoolSupport: acquire resets the popup and restores the default tint, and
 * release hands availability back.
 */
package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.pool.PoolSupport;
import se.nornevan.software.trafficbuilder.pool.Poolable;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class ShadowPopup extends BaseGroup implements Poolable {

    /*----------------------------------------------
    Instance variables
    ----------------------------------------------*/

    private static final Color shadowColor = new Color(0,0,0,0.1f);
    /**
     * Default tint for the fill region; acquire restores it every time, so a color passed to
     * setImage never carries over to the next use from the pool.
     */
    private static final Color highlightColor = new Color(1,1,1,0.2f);
    /**
     * Static scratch vector shared by every popup; it holds meaningful values only during a single
     * updateGeometry call.
     */
    private static final Vector2 tmpVector = new Vector2();

    /**
     * Image last passed to setImage; setFillRatio reads it, so it is null until setImage has run
     * at least once.
     */
    private TextureRegion sourceRegion;
    private TextureRegion fullRegion;
    /**
     * Target point that the connector quad ends at; PopupLayouter passes the anchor's screen
     * position here.
     */
    private float targetX;
    private float targetY;
    /**
     * Anchor in the coordinates that PopupLayouter feeds to ViewportMapper; it is stored and
     * returned unchanged.
     */
    private float anchorX;
    private float anchorY;

    /**
     * Owns the pooled or free state that isAvailable, acquire and release delegate to.
     */
    private final PoolSupport fader = new PoolSupport();
    /**
     * Both quad arrays are refilled by updateGeometry and drawn every frame, so they are allocated
     * once and reused.
     */
    private final float[] shadowVertices = MeshBuilder.newQuadArray();
    private final float[] highlightVertices = MeshBuilder.newQuadArray();
    private final TextureRegion contentRegion = new TextureRegion();
    private final TextureRegion shadowRegion = new TextureRegion();
    private Color currentColor = highlightColor;
    private boolean showIcon = false;
    /**
     * Kept between 0 and 1 by makeWithinBounds; it starts at 0.6, but reset sets it to 0, so a
     * reused popup starts empty.
     */
    private float fillRatio = 0.6f;

    /*----------------------------------------------
    Constructor
    ----------------------------------------------*/

    {
        setClip(false);

        startLayout();
    }

    /*----------------------------------------------
    Methods
    ----------------------------------------------*/

    @Override
    public void reset() {
        // shadowRegion is not cropped again here; the zero ratio only takes effect at the next
        // setImage or setFillRatio call.
        super.reset();

        setVisible(true);
        fillRatio = 0;
    }

    /**
     * Geometry is rebuilt at once, so the quads never lag behind the stored anchor and target.
     */
    public void setBounds(float sourceX, float sourceY, float targetX, float targetY) {
        this.anchorX = sourceX;
        this.anchorY = sourceY;
        this.targetX = targetX;
        this.targetY = targetY;

        updateGeometry();
    }

    public void setPlacement(float x, float y, float sourceX, float sourceY, float targetX, float targetY) {
        // setPosition(x, y) runs before setBounds, so the getX() and getY() values read by
        // updateGeometry see its effect.
        setPosition(x, y);
        setBounds(sourceX, sourceY, targetX, targetY);

        updateGeometry();
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    /**
     * Builds a square from tmpVector v and its perpendicular: V1 and V2 sit at start ± half of
     * (v.y, -v.x), V3 is V2 + v, and V4 is V3 + (-v.y, v.x). With v = (10, 0), start is
     * (getX()-5, getY()), which gives a 10-by-10 square centred on (getX(), getY()). The connector
     * then joins V2 and V1 to the target.
     */
    private void updateGeometry() {
        // Rotated shadow
        tmpVector.set(-(targetX - getX()), -(targetY -  getY())).setLength(44);

        final float startX = getX() - tmpVector.x / 2;
        final float startY = getY() - tmpVector.y / 2;

        MeshBuilder.fillQuadVertices(shadowColor, Assets.getInstance().shadowTexture, shadowVertices,
                startX - tmpVector.y / 2, startY + tmpVector.x / 2,                     // V1
                startX + tmpVector.y / 2, startY - tmpVector.x / 2,                     // V2
                startX + tmpVector.y / 2 + tmpVector.x, startY - tmpVector.x / 2 + tmpVector.y,        // V3
                startX + tmpVector.y / 2 + tmpVector.x - tmpVector.y, startY - tmpVector.x / 2 + tmpVector.y + tmpVector.x        // V4
        );

        // Connector towards the target
        MeshBuilder.buildQuadVertices(shadowColor, startX + tmpVector.y / 2, startY - tmpVector.x / 2,
                startX - tmpVector.y / 2, startY + tmpVector.x / 2, targetX, targetY, Assets.getInstance().solidRegion, highlightVertices);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Nothing at all is drawn while isVisible() returns false.
        if (isVisible()) {
            // The shadow and the connector go first, so the fill region and the content are drawn
            // over them.
            batch.setColor(shadowColor);
            MeshBuilder.drawVertices(batch, shadowVertices, Assets.getInstance().shadowTexture);
            MeshBuilder.drawVertices(batch, highlightVertices, Assets.getInstance().solidRegion);

            batch.setColor(currentColor);
            // The fill region is offset by the difference between the getRegionHeight() values of
            // contentRegion and shadowRegion, so both regions line up on the same edge after
            // cropping.
            batch.draw(shadowRegion, getX() - 20, getY() - 20 + contentRegion.getRegionHeight() - shadowRegion.getRegionHeight());

            batch.setColor(1, 1, 1, 0.35f);
            batch.draw(contentRegion, getX() - 20, getY() - 20);

            if (showIcon) {
                batch.draw(Assets.getInstance().markerIcon, getX() - 20, getY() - 20);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return fader.isAvailable();
    }

    @Override
    public void acquire() {
        // Resetting before fader.acquire() clears old state before the popup is marked as in use.
        reset();

        fader.acquire();

        currentColor = highlightColor;
    }

    @Override
    public void release() {
        fader.release();
    }

    public void setImage(TextureRegion image) {
        // The shorter overloads keep the current tint and turn the marker icon off.
        setImage(image, currentColor);
    }

    public void setImage(TextureRegion image, Color color) {
        setImage(image, color, false);
    }

    public void setImage(TextureRegion image, Color color, boolean showIcon) {
        this.showIcon = showIcon;
        this.currentColor = color;
        this.sourceRegion = image;
        // The fill region always comes from Assets; shadowRegion copies it and is then cropped by
        // setFillRatio.
        this.fullRegion = Assets.getInstance().fillRegion;
        contentRegion.setRegion(image);
        shadowRegion.setRegion(fullRegion);

        // Applies the stored ratio again, this time against the new image.
        setFillRatio(fillRatio);
    }

    public float getFillRatio() {
        return fillRatio;
    }

    public void setFillRatio(float ratio) {
        makeWithinBounds(ratio);

        // dd is the part that is not filled: with a sourceRegion.getRegionHeight() of 100 and a
        // ratio of 0.6, dd is (int) 40.0 = 40, so srcY is fullRegion.getRegionHeight() minus 40.
        final int dd = (int) (sourceRegion.getRegionHeight() * (1-fillRatio));
        final int srcY = fullRegion.getRegionHeight() - dd;

        shadowRegion.setRegion(fullRegion.getRegionX(), fullRegion.getRegionY(), fullRegion.getRegionWidth(), -srcY);
    }

    /**
     * Stores the clamped value in the field instead of returning it: 1.3 becomes 1 and -0.2
     * becomes 0. A NaN fails both comparisons and is stored as it is.
     */
    private void makeWithinBounds(float ratio) {
        if (ratio > 1.f) {
            fillRatio = 1.f;
        } else if (ratio < 0.f) {
            fillRatio = 0.f;
        } else {
            fillRatio = ratio;
        }
    }

}
