/*
 * A colour swatch option: a SelectOption whose face is a square filled with the colour of a
 * LaneColor (or of one of its subclasses such as LaneRuleOption). The option's id and value are
 * those of the colour; setColor(LaneColor) changes the swatch, e.g. when a picker button follows
 * the colour chosen in its list.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ImageButton extends SelectOption {

    /** inset of the swatch inside the icon frame */
    private static final float INSET = 6;

    private LaneColor laneColor;

    public ImageButton(LaneColor color) {
        this(color, null);
    }

    public ImageButton(LaneColor color, String caption) {
        super(color.getId(), (TextureRegion) null, caption, color);
        this.laneColor = color;
    }

    /** @return the colour this swatch shows */
    public LaneColor getLaneColor() {
        return laneColor;
    }

    public void setColor(LaneColor color) {
        this.laneColor = color;
    }

    /** @return the shown colour, which may differ from the id's colour after setColor */
    @Override
    public Object getValue() {
        return laneColor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (laneColor == null) return;
        Color c = laneColor.getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha * (isEnabled() ? 1f : 0.4f));
        batch.draw(Assets.getInstance().pixel,
                getX() + iconHolder.getX() + INSET, getY() + iconHolder.getY() + INSET,
                iconHolder.getWidth() - 2 * INSET, iconHolder.getHeight() - 2 * INSET);
        batch.setColor(Color.WHITE);
    }
}
