/*
 * Time-of-day range for SliderWidget in the units TimeUtils produces, running from 0 to one day.
 * next and previous wrap around dayLength, so stepping past either end continues from the other.
 * format renders the hours and minutes from TimeUtils as two-digit HH:MM. Stored and display
 * values are the same, and there is no unit text.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.time.TimeUtils;

public class TimeValueType extends SliderWidget.ValueType
{
    /**
     * One day in TimeUtils units, used both as the maximum and as the wrap length.
     */
    private final float dayLength = TimeUtils.toTime(24, 0);
    private final int step;

    /*
     *  Creates a time range with specified increments
     */
    public TimeValueType(int minutes)
    {
        // The value is used as the step unchanged; the no-argument constructor passes
        // TimeUtils.toTime(0, 15) cast to int.
        step = minutes;
    }

    /**
     * Creates a time range with 15 minutes increments
     */
    public TimeValueType()
    {
        this((int) TimeUtils.toTime(0, 15));
    }

    @Override
    public float getMax()
    {
        return dayLength;
    }

    @Override
    public float getStep()
    {
        return step;
    }

    @Override
    public String format(float v)
    {
        // Rounded to a whole number of time units before TimeUtils splits it.
        long timeUnits = Math.round(v);
        int hours = TimeUtils.getHours(timeUnits);
        int minutes = TimeUtils.getMinutes(timeUnits);
        int days = TimeUtils.getDays(timeUnits);

        // a full day is shown as 24:00
        if (days > 0)
        {
            // Any positive day count shows the hours as 24, together with the minutes from
            // TimeUtils.
            hours = 24;
        }

        return String.format(Strings.getLocale(), "%02d", hours) +
                ":" +
                String.format(Strings.getLocale(), "%02d", minutes);
    }

    @Override
    public float next(float current)
    {
        float value = super.next(current);

        //if the new value is outside range, go to beginning (like a rolling set)
        if (value >= dayLength)
        {
            // e.g. from dayLength minus one step, next reaches dayLength and wraps to 0.
            value -= dayLength;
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
            // e.g. previous from 0 gives dayLength minus one step.
            value += dayLength;
        }

        return value;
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
    public String getUnit()
    {
        return null;
    }

    @Override
    public float getMin()
    {
        return 0f;
    }
}
