/*
 * Range for SliderWidget built from a minimum, maximum, step and unit given to the constructor.
 * Stored and display values are the same, and values are formatted with one decimal in the locale
 * from Strings.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

public class RangeModel extends SliderWidget.ValueType
{
    private final float min;
    private final float max;
    private final float step;
    private final String unit;

    public RangeModel(float minimum, float maximum, float stepSize)
    {
        // Defaults the unit to an empty string, which makes SliderWidget.setTitle pass 0 to
        // the value label.
        this(minimum, maximum, stepSize, "");
    }

    public RangeModel(float minimum, float maximum, float stepSize, String unitString)
    {
        min = minimum;
        max = maximum;
        step = stepSize;
        unit = unitString;
    }

    @Override
    public String getUnit()
    {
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
    public float getStep()
    {
        return step;
    }

    @Override
    public String format(float v)
    {
        // e.g. 2 is formatted as 2.0, using that locale's decimal separator.
        return String.format(Strings.getLocale(), "%.1f", v);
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
