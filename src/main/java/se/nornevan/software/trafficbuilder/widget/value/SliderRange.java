/*
 * Float range for SliderWidget built from a minimum, maximum, step and unit given to the
 * constructor. It keeps stored and display values equal and formats values as percentages.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

/**
 * Slider range specifying min max and step for {@link SliderWidget}
 */
public class SliderRange extends se.nornevan.software.trafficbuilder.widget.value.SliderWidget.ValueType
{
    private final String unit;
    private final float min;
    private final float max;
    private final float step;

    public SliderRange(float minimum, float maximum, float stepValue)
    {
        // Defaults the unit to null, which SliderWidget.setTitle treats like an empty unit.
        this(minimum, maximum, stepValue, null);
    }

    public SliderRange(float minimum, float maximum, float stepValue, String unitName)
    {
        unit = unitName;
        min = minimum;
        max = maximum;
        step = stepValue;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public float getMin()
    {
        return min;
    }

    @Override
    public float getMax()
    {
        return max;
    }

    @Override
    public float getStep() {
        return step;
    }

    @Override
    public String format(float v)
    {
        // Multiplies by 100 and rounds before formatting, e.g. 0.25 shows as 25% and 1.5 as 150%.
        return String.format(Strings.getLocale(), "%d", Math.round(v * 100)) + "%";
    }

    @Override
    public float toDisplay(float v)
    {
        return v;
    }

    @Override
    public float fromDisplay(float v)
    {
        return v;
    }
}
