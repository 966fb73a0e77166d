/*
 * A vehicle layer cut from a TileInfo tile: a SpriteLayer over one of the tile's drawables, whose
 * drawable can be swapped for another of the same size (setRegion) and whose colour can be set
 * from one of the vehicle's tints (setTint).
 */
package se.nornevan.software.trafficbuilder.ui.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.widget.SpriteLayer;

public class TileSprite extends SpriteLayer {

    /**
     * Sized to the tile's region.
     */
    public TileSprite(TextureRegionDrawable tile) {
        super(tile);
    }

    /**
     * Copies the tint into the layer's colour; changing the tint afterwards does not change the
     * layer.
     */
    public void setTint(Color tint) {
        getColor().set(tint);
    }

    /**
     * Shows another tile; position, origin and size stay, so the tile is stretched to the size
     * the layer has.
     */
    public void setRegion(TextureRegionDrawable tile) {
        setDrawable(tile);
    }
}
