/*
 * A SelectOption of the signal pickers. Subclasses paint their lamps over the icon frame, which
 * they reach as icon.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SelectorItem extends SelectOption {

    /** the icon frame; its position is where subclasses draw */
    protected final Actor icon;

    public SelectorItem(int id, TextureRegion region, String caption) {
        super(id, region, caption);
        this.icon = iconHolder;
    }
}
