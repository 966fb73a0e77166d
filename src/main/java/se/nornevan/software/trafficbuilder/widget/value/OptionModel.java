/*
 * Range whose minimum is the constructor's step and whose maximum is 300, with display values
 * equal to stored ones and formatting with one decimal.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;

public class OptionModel extends SliderWidget.ValueType
{
    private final int step;
    private final String unit;

    public OptionModel()
    {
        // Default step of 1, with the unit text taken from Strings under lcp_unit.
        this(1, Strings.get("lcp_unit"));
    }

    public OptionModel(int evaluationStep, String unit)
    {
        super();
        this.step = evaluationStep;
        this.unit = unit;
    }

    @Override
    public String getUnit()
    {
        return unit;
    }

    @Override
    public float getMin()
    {
        // The constructor's step sets only the minimum, while getStep stays 1, so OptionModel(5,
        // unit) runs from 5 to 300 in steps of 1.
        return step;
    }

    @Override
    public String format(float v)
    {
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

    @Override
    public float getMax()
    {
        return 300f;
    }

    @Override
    public float getStep()
    {
        return 1f;
    }
}
