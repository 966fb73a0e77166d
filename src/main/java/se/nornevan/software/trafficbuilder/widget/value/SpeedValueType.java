/*
 * Maps a stored value to 60 divided by it for display, and maps back the same way, over a stored
 * range of 0 to 60 in steps of 0.1.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

/**
 * Converts between a value and 60 divided by it, both ways
 */
public class SpeedValueType extends SliderWidget.ValueType
{
    @Override
    public String getUnit() {
        return Strings.get("sp_unit");
    }

    @Override
    public String format(float value)
    {
        return String.format(Strings.getLocale(), "%.1f", value);
    }

    @Override
    public float toDisplay(float value)
    {
        // e.g. 30 becomes 2 and 2 becomes 30; zero maps to zero instead of being divided by.
        return value == 0 ? 0 : 1f / (value / 60f);
    }

    @Override
    public float getMin()
    {
        return 0f;
    }

    @Override
    public float fromDisplay(float value)
    {
        return value == 0 ? 0 : 1f / (value / 60f);
    }

    @Override
    public float getMax()
    {
        return 60f;
    }

    @Override
    public float getStep()
    {
        return 0.1f;
    }
}
