/*
 * A text label built with the signal toggle style and a caller-given width, with setHighlight
 * choosing one of two fixed colors from a boolean.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Displays a label with selectable color
 */
public class ColoredLabel extends com.badlogic.gdx.scenes.scene2d.ui.Label {

    public ColoredLabel(final String text, int width) {
        super(text, Assets.getInstance().signalToggle);

        setWrap(true);
        setWidth((float) width);
        setText(text);
        setWidth((float) width);
        setHeight(getPrefHeight() + 10f);
    }

    /**
     * Only two colors are possible: true picks one fixed color and false the other, with no other
     * state kept.
     */
    public void setHighlight(boolean highlight) {
        if (highlight) {
            setColor(com.badlogic.gdx.graphics.Color.GREEN);
        } else {
            setColor(com.badlogic.gdx.graphics.Color.RED);
        }
    }
}
