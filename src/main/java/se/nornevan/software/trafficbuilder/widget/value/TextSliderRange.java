/*
 * Integer range built from a minimum, maximum, step and unit given to the constructor. Both
 * conversions round to the nearest whole number, and format prints the rounded value with %d.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

public class TextSliderRange extends SliderWidget.ValueType
{
    private int min;
    private int max;
    private int step;
    private final String unit;

    public TextSliderRange(int minimum, int maximum, int stepValue)
    {
        // Defaults the unit to an empty string.
        this(minimum, maximum, stepValue, "");
    }

    public TextSliderRange(int minimum, int maximum, int stepValue, String unitName)
    {
        min = minimum;
        max = maximum;
        step = stepValue;
        unit = unitName;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public float toDisplay(float v)
    {
        // e.g. 2.6 becomes 3 in both directions.
        return Math.round(v);
    }

    @Override
    public float fromDisplay(float v)
    {
        return Math.round(v);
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
        // Rounds first, because %d needs an integer argument; e.g. 4.4 shows as 4.
        return String.format(Strings.getLocale(), "%d", Math.round(v));
    }
}
