/*
 * Slider range of a spawn rate in vehicles per minute, from 0 to 60 in steps of half a vehicle.
 * Stored and shown values are the same; values are formatted with one decimal and carry no unit,
 * because the rows that use it show the unit beside the slider.
 */
package se.nornevan.software.trafficbuilder.ui.widget.range;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;

public class RateSliderRange extends SliderWidget.ValueType {

    private static final float MAX_RATE = 60f;
    private static final float STEP = 0.5f;

    @Override
    public String format(float v) {
        return String.format(Strings.getLocale(), "%.1f", toDisplay(v));
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public float getMin() {
        return 0f;
    }

    @Override
    public float getMax() {
        return MAX_RATE;
    }

    @Override
    public float getStep() {
        return STEP;
    }

    @Override
    public float toDisplay(float v) {
        return v;
    }

    @Override
    public float fromDisplay(float v) {
        return v;
    }
}
