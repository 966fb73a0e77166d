/*
 * A text label that keeps a selected flag and, while it is set, paints a translucent pixel box
 * behind itself; it can also take the text of another label.
 */
package se.nornevan.software.trafficbuilder.widget.selection;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

/**
 * Label that can be selected, i.e. put a fading background
 * color underneath itself. Used as a choice item in the
 * {@link ItemList}.
 */
public class SelectableLabel extends TextLabel implements Selectable{

    private boolean selected = false;

    /**
     * Create a selectable label given the text and style.
     * @param text text
     * @param style style
     */
    public SelectableLabel(CharSequence text, Label.LabelStyle style) {
        super(text, style);
    }

    @Override
    public void copyTextFrom(Selectable source) {
        // The source is cast to Label, so only Label subclasses can be passed.
        setText(((Label)source).getText());
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        if (selected) {
            // The box is painted over getX(), getY(), getWidth() and getHeight() before
            // super.draw, so the text is drawn over it.
            batch.setColor(1, 1, 1, 0.2f);
            batch.draw(Assets.getInstance().pixel, getX(), getY(), getWidth(), getHeight());
        }
        super.draw(batch, parentAlpha);
    }
}
