/*
 * An icon in a row of a panel: an Image of the region at the region's size that lets touches
 * through to the row under it, like the row's labels.
 */
package se.nornevan.software.trafficbuilder.ui.widget.layout;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class IconImage extends Image {

    public IconImage(TextureRegion icon) {
        super(icon);
        setTouchable(Touchable.disabled);
    }
}
