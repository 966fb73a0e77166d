/*
 * The game's text label: a scene2d Label that can wrap at a given width and grow to the height of
 * its wrapped text (setWrapWidth), or stay on one line and shrink its font until the text fits a
 * width (fitToWidth). The font scale the style starts with is the largest it ever uses.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TextLabel extends Label {
    private float fitWidth = -1;

    public TextLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public TextLabel(LabelStyle style) {
        this("", style);
    }

    /** Wraps the text at the width and sets the height the wrapped text needs. */
    public void setWrapWidth(float width) {
        setWrap(true);
        setWidth(width);
        invalidate();
        setHeight(getPrefHeight());
    }

    /**
     * Keeps the text on one line within the width, scaling the font down when the text is wider;
     * later text changes are fitted again.
     */
    public void fitToWidth(float width) {
        fitWidth = width;
        setWidth(width);
        fit();
    }

    @Override
    public void setText(CharSequence newText) {
        super.setText(newText);
        if (fitWidth > 0) fit();
    }

    private void fit() {
        setFontScale(1f);
        float textWidth = getPrefWidth();
        if (textWidth > fitWidth && fitWidth > 0) {
            setFontScale(fitWidth / textWidth);
        }
    }
}
