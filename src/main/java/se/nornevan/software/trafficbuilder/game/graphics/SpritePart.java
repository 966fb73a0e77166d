/*
 * Fixes a sprite layer at a point of a vehicle: an actor for the vehicle's canvas group, which
 * moves and turns it with the vehicle, that keeps the layer's origin on the point (offsetX,
 * offsetY) of the vehicle's own frame, x forward and y to the left. The layer is turned by as much
 * as the vehicle, so a spin given to it with rotateBy stays its own. The part draws nothing: the
 * owner draws the layer itself.
 */
package se.nornevan.software.trafficbuilder.game.graphics;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.widget.SpriteLayer;

public class SpritePart extends Actor {

    private final SpriteLayer layer;
    private final float offsetX;
    private final float offsetY;

    /**
     * With the part at (100, 50) turned 90 degrees, an offset of (33, 7) puts the layer's origin
     * at (93, 83).
     */
    public SpritePart(SpriteLayer layer, float offsetX, float offsetY) {
        this.layer = layer;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        placeLayer();
    }

    @Override
    public void setRotation(float degrees) {
        layer.rotateBy(degrees - getRotation());
        super.setRotation(degrees);
    }

    @Override
    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        layer.rotateBy(amountInDegrees);
    }

    @Override
    protected void positionChanged() {
        placeLayer();
    }

    @Override
    protected void rotationChanged() {
        placeLayer();
    }

    private void placeLayer() {
        float cos = MathUtils.cosDeg(getRotation());
        float sin = MathUtils.sinDeg(getRotation());
        float x = getX() + offsetX * cos - offsetY * sin;
        float y = getY() + offsetX * sin + offsetY * cos;
        layer.setPosition(x - layer.getOriginX(), y - layer.getOriginY());
    }
}
