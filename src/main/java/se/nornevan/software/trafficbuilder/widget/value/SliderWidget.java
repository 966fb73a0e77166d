/*
 * Lays out, from left to right, a minus button, a value field with its label, a unit label on the
 * same column, and a plus button, advancing x by each part's getWidth(). A button click asks
 * valueType for the previous or next value. applyValue then clamps it to getMin and getMax, stores
 * it, tells the listener in display units and reformats the label. setValue takes display units and
 * converts them with fromDisplay; it updates the label without clamping and without notifying the
 * listener.
 */
package se.nornevan.software.trafficbuilder.widget.value;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.widget.HoverButton;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.widget.TitledBar;

/**
 * When plus or minus is clicked, calls {@link SliderListener#onValueChanged(float)}
 */
public class SliderWidget extends Table
{
    /**
     * Held in valueType's stored units; toDisplay and fromDisplay convert at the listener and in
     * setValue.
     */
    private float value; //the current value of the slider

    private SliderListener listener;
    private ValueType valueType; //contains ranges, display unit and format strings

    private final HoverButton minusButton;
    private final TextLabel valueLabel;
    private final TextLabel unitLabel;
    private final HoverButton plusButton;

    public SliderWidget(
            int buttonWidth,
            int height,
            int textWidth,
            ValueType valueType)
    {
        this.valueType = valueType;
        setClip(false);

        //negative button
        minusButton = new TitledBar("-", Assets.buttonColor, Assets.buttonPressedColor);
        minusButton.setSize(buttonWidth, height);
        minusButton.setPosition(0, 0);
        addActor(minusButton);
        minusButton.setClickListener(new HoverButton.ClickListener() {
            @Override
            public void onClick(HoverButton hoverButton) {
                // previous and next may wrap, as some ValueTypes make them do; applyValue then
                // clamps the result to the range.
                applyValue(SliderWidget.this.valueType.previous(value));
            }
        });

        //value text
        int x = (int) (0 + minusButton.getWidth());

        com.badlogic.gdx.scenes.scene2d.ui.Image valueBackground = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().fillDrawable);
        valueBackground.setColor(Assets.fieldColor);
        valueBackground.setPosition(x, 0);
        valueBackground.setSize(textWidth, height);
        addActor(valueBackground);

        valueLabel = new TextLabel("000", Assets.getInstance().defaultLabelStyle);
        valueLabel.setPosition(x, 0);
        valueLabel.setSize(valueBackground.getWidth(), valueBackground.getHeight());
        valueLabel.setAlignment(1);
        addActor(valueLabel);

        //unit text
        x = (int) (x + valueLabel.getWidth());

        unitLabel = new TextLabel("NA", Assets.getInstance().secondaryLabelStyle);
        // Shares the value label's column, placed at valueLabel.getX() and at height minus its own
        // getHeight().
        unitLabel.setPosition(valueLabel.getX(), height - unitLabel.getHeight());
        unitLabel.setWidth(valueBackground.getWidth());
        unitLabel.setAlignment(1);
        addActor(unitLabel);

        // getUnit may return null, as some ValueTypes do; setTitle handles null.
        setTitle(valueType.getUnit());

        //positive button
        plusButton = new TitledBar("+", Assets.buttonColor, Assets.buttonPressedColor);
        plusButton.setSize(buttonWidth, height);
        plusButton.setPosition(x, 0);
        addActor(plusButton);
        plusButton.setClickListener(new HoverButton.ClickListener() {
            @Override
            public void onClick(HoverButton hoverButton) {
                applyValue(SliderWidget.this.valueType.next(value));
            }
        });

        // The x summed over both buttons and the value field becomes the widget's setSize()
        // argument.
        x = (int) (x + plusButton.getWidth());
        setSize(x, height);

        unitLabel.fitToWidth(textWidth);
        valueLabel.fitToWidth(textWidth);
    }

    //sets the unit text shown with the value
    public void setTitle(String valueText)
    {
        unitLabel.setText(valueText);

        // A non-empty unit passes -7 to valueLabel.setY; a null or empty unit passes 0.
        if (valueText != null &&
                valueText.length() > 0)
        {
            valueLabel.setY(-7);
        }
        else
        {
            valueLabel.setY(0);
        }
    }

    public void setValue(float d)
    {
        // Not clamped, and the listener is not called.
        value = valueType.fromDisplay(d);
        valueLabel.setText(valueType.format(value));
    }

    private void applyValue(float v)
    {
        // e.g. with a range of 0..10 and step 1, pressing plus at 10 yields 11, which is clamped
        // back to 10.
        if (v > valueType.getMax())
        {
            v = valueType.getMax();
        }
        else if (v < valueType.getMin())
        {
            v = valueType.getMin();
        }

        value = v;

        if (listener != null)
        {
            // The listener gets toDisplay(value), while the label below is formatted from the
            // stored value.
            listener.onValueChanged(valueType.toDisplay(value));
        }

        //redraw value text
        valueLabel.setText(valueType.format(value));
    }

    //called when the value is changed with the buttons
    public void setListener(SliderListener sliderListener) {
        // Replaces any previous listener; null stops notifications.
        listener = sliderListener;
    }

    //value range and format is specified here, also units of numbers
    public static abstract class ValueType
    {
        //format for display, does not include unit
        public abstract String format(float v);
        //the name of the unit in display
        public abstract String getUnit();

        //the minimum value to be displayed
        public abstract float getMin();
        //the maximum value to be displayed
        public abstract float getMax();

        //the increment per button click
        public abstract float getStep();

        //convert the value to display units for display
        public abstract float toDisplay(float v);
        //convert the value from display to storage values
        public abstract float fromDisplay(float v);

        //from current value, increase one step
        public float next(float current) { return current + getStep(); }
        //from current value, decrease one step
        public float previous(float current) { return current - getStep(); }
    }

    /**
     * onValueChanged has an empty default, so a subclass overrides it only when it needs to react.
     */
    public static abstract class SliderListener
    {
        //when the value has changed with the buttons
        public void onValueChanged(float changedValue){}
    }
}
