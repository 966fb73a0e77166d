/*
 * One picture layer of a vehicle or other moving thing: a scene2d Image that is placed, turned
 * and sized like any actor (a vehicle's canvas group moves and turns its layers with it), and
 * that draws in the colour already on the batch times its own colour, so the draw context's
 * tint, shadow colour and alpha reach it. It is always drawn through the drawable's rotating
 * draw, which is what a drawable that paints several sprites (DirectionIndicators) answers, and
 * it draws nothing while hidden with setVisible(false). The batch colour is put back afterwards.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class SpriteLayer extends Image {

    /** The batch colour found at the start of a draw, put back at its end. */
    private final Color batchColor = new Color();

    /**
     * Sized to the region.
     */
    public SpriteLayer(TextureRegion region) {
        super(region);
    }

    /**
     * Sized to the drawable's minimum size, which is 0 by 0 for a drawable without a region, so
     * such a layer is given its size with setSize.
     */
    public SpriteLayer(Drawable drawable) {
        super(drawable);
    }

    /**
     * Draws at the layer's position, origin, size, scale and rotation. The colour is the batch's
     * times the layer's, with the alpha also times parentAlpha: a layer of colour (1, 0.5, 1, 1)
     * drawn at parentAlpha 0.5 on a batch colour of (0.8, 0.8, 0.8, 1) draws in (0.8, 0.4, 0.8,
     * 0.5).
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Drawable drawable = getDrawable();
        if (!isVisible() || drawable == null) {
            return;
        }
        validate();

        batchColor.set(batch.getColor());
        Color color = getColor();
        batch.setColor(batchColor.r * color.r, batchColor.g * color.g, batchColor.b * color.b,
                batchColor.a * color.a * parentAlpha);

        float x = getX() + getImageX();
        float y = getY() + getImageY();
        if (drawable instanceof TransformDrawable) {
            ((TransformDrawable) drawable).draw(batch, x, y, getOriginX() - getImageX(), getOriginY() - getImageY(),
                    getImageWidth(), getImageHeight(), getScaleX(), getScaleY(), getRotation());
        } else {
            drawable.draw(batch, x, y, getImageWidth() * getScaleX(), getImageHeight() * getScaleY());
        }

        batch.setColor(batchColor);
    }
}
