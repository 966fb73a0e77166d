/*
 * Treats the slider value as an index into ControllerType.values(). toDisplay turns the index into
 * that entry's getId, fromDisplay turns an id back into its index, and format shows the entry's
 * display name. next and previous wrap around the array, so stepping cycles through the entries.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.game.ControllerType;

/**
 * Selects from a list of {@link ControllerType}
 */
public class EnumValueType extends SliderWidget.ValueType
{
    private final ControllerType[] values;

    public EnumValueType()
    {
        values = ControllerType.values();
    }

    @Override
    public float toDisplay(float v)
    {
        //the index is converted to the id
        return values[Math.round(v)].getValue();
    }

    @Override
    public float fromDisplay(float v)
    {
        //the id converted to the index
        return indexOfValue(Math.round(v));
    }

    private int indexOfValue(int id)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].getValue() == id)
            {
                return i;
            }
        }

        // No entry has this id; fromDisplay then returns -1.
        return -1;
    }

    @Override
    public float getMax()
    {
        return (float) values.length;
    }

    @Override
    public float next(float current)
    {
        float value = super.next(current);

        //if the new value is outside range, go to beginning (like a rolling set)
        if (value >= values.length)
        {
            // e.g. with 3 entries, next from 2 gives 3, which wraps to 0.
            value -= values.length;
        }

        return value;
    }

    @Override
    public float previous(float current)
    {
        //if the new value is outside range, go to end (like a rolling set)
        float value = super.previous(current);

        if (value < 0)
        {
            // e.g. with 3 entries, previous from 0 gives -1, which wraps to 2.
            value += values.length;
        }

        return value;
    }

    @Override
    public String format(float v)
    {
        return values[Math.round(v)].getDisplayName();
    }

    @Override
    public String getUnit()
    {
        // A null unit makes SliderWidget.setTitle pass 0 to the value label.
        return null;
    }

    @Override
    public float getMin()
    {
        return -1f;
    }

    @Override
    public float getStep()
    {
        return 1f;
    }
}
