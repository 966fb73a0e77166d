/*
 * Fixed range of 1 to 10 in steps of 1, with stored and display values equal and the unit text
 * taken from Strings under bp_unit.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

public class IntegerValueType extends SliderWidget.ValueType
{
    @Override
    public String getUnit()
    {
        return Strings.get("bp_unit");
    }

    @Override
    public String format(float value)
    {
        // Rounds for display, e.g. 3.6 shows as 4.
        return String.valueOf(Math.round(value));
    }

    @Override
    public float toDisplay(float value)
    {
        return value;
    }

    @Override
    public float getMin()
    {
        return 1;
    }

    @Override
    public float fromDisplay(float value)
    {
        return value;
    }

    @Override
    public float getMax()
    {
        return 10;
    }

    @Override
    public float getStep()
    {
        return 1;
    }
}
