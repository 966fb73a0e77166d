/*
 * A SpriteLayer over one texture region, sized to it: a pedestrian keeps one as the placed,
 * turned and tinted box that its walk frames are drawn into.
 */
package se.nornevan.software.trafficbuilder.ui.graphics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.widget.SpriteLayer;

public class ImageSprite extends SpriteLayer {

    public ImageSprite(TextureRegion region) {
        super(region);
    }
}
