/*
 * A SliderWidget laid out to a given total width: two square 50-unit step buttons and the value
 * field between them. setTitle shows a caption in the field in place of the range's unit.
 */
package se.nornevan.software.trafficbuilder.ui.widget.slider;

import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;

public class Slider extends SliderWidget {

    /** width and height of the step buttons, and height of the slider */
    private static final int BUTTON_SIZE = 50;

    /** Listener told the new value through SliderWidget's onValueChanged. */
    public static abstract class SliderListener extends SliderWidget.SliderListener {
    }

    /**
     * @param width total width of the slider
     * @param range value range, steps, format and unit
     */
    public Slider(int width, ValueType range) {
        super(BUTTON_SIZE, BUTTON_SIZE, Math.max(BUTTON_SIZE, width - 2 * BUTTON_SIZE), range);
    }
}
