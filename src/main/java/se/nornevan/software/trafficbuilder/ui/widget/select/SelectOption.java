/*
 * One choice of a ButtonList: an icon button (icon or short text above an optional caption) that
 * carries an id and an optional value object. Its checked state is the tool item's, so a checked
 * option keeps its icon frame in the accent colour and the chosen entries of a list stand out.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class SelectOption extends IconButton implements Identifiable {

    private final int id;
    private final Object value;

    public SelectOption(int id, TextureRegion icon, String caption) {
        this(id, icon, caption, null);
    }

    public SelectOption(int id, TextureRegion icon, String caption, Object value) {
        super(icon, caption);
        this.id = id;
        this.value = value;
    }

    /**
     * Option showing a short text (e.g. a speed value) instead of an icon.
     */
    public SelectOption(int id, String text, String caption) {
        this(id, text, caption, null);
    }

    public SelectOption(int id, String text, String caption, Object value) {
        super(text, caption);
        this.id = id;
        this.value = value;
    }

    /**
     * Option showing an image instead of an icon region.
     */
    public SelectOption(int id, Image image, String caption) {
        super(image, caption);
        this.id = id;
        this.value = null;
    }

    @Override
    public int getId() {
        return id;
    }

    /** @return the object this option stands for, or null */
    public Object getValue() {
        return value;
    }

    /**
     * @return the region shown on the face: the icon, or the region of the image for an option
     *         built from an image; null for a text option
     */
    public TextureRegion getDrawable() {
        if (getIcon() != null) return getIcon();
        Image image = getIconImage();
        if (image != null && image.getDrawable() instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) image.getDrawable()).getRegion();
        }
        return null;
    }
}
