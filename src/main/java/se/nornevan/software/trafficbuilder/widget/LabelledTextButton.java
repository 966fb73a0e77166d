/*
 * Builds a text button group from a background actor, a Label and four border actors, all made from
 * Assets' fillDrawable, and lays them out in layoutChildren. layoutChildren feeds values derived
 * from the label, getWidth() and getHeight() into the label, the background and the borders, using
 * offsets of 2 from the edges. The background colour switches between normalColor and pressedColor
 * through the applyNormalColor and applyPressedColor overrides, and it starts at normalColor.
 */
package se.nornevan.software.trafficbuilder.widget;

import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Extends {@link ToolItem} to add a background, a text and optional hover effect
 */
public class LabelledTextButton extends ToolItem
{
    private static final Color TRANSPARENT =
            new Color(0, 0, 0, 0);
    private static final Color HOVER_COLOR =
            new Color(1, 1, 1, 0.4f);

    /**
     * A negative value means no minimum; layoutChildren then uses only button.getPrefHeight()
     * plus 20.
     */
    private float minWidth = -1;
    private boolean enabled = true;
    /**
     * Re-entrancy guard: a call to layoutChildren that arrives while layoutChildren is still
     * running returns at once.
     */
    private boolean updating = false;

    private final Color normalColor;
    private final Color pressedColor;
    private final Actor background;
    private final Label button;

    //borders
    private final Actor leftBorder;
    private final Actor rightBorder;
    private final Actor topBorder;
    private final Actor bottomBorder;

    /**
     * Uses a transparent normal colour and a white pressed colour at 40% alpha.
     */
    public LabelledTextButton(String text, Label.LabelStyle textStyle)
    {
        this(text, textStyle, TRANSPARENT, HOVER_COLOR);
    }

    public LabelledTextButton(
            String title,
            Label.LabelStyle textStyle,
            Color normalColor,
            Color pressedColor)
    {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        setClip(false);

        background = new Image(Assets.getInstance().fillDrawable);
        addActor(background);

        button = new Label(title, textStyle);
        button.setPosition(5, 3);
        setWidth((float) Units.toInternal(button.getPrefWidth()));
        button.setAlignment(1);
        addActor(button);

        leftBorder = new Image(Assets.getInstance().fillDrawable);
        addActor(leftBorder);

        rightBorder = new Image(Assets.getInstance().fillDrawable);
        addActor(rightBorder);

        topBorder = new Image(Assets.getInstance().fillDrawable);
        addActor(topBorder);

        bottomBorder = new Image(Assets.getInstance().fillDrawable);
        addActor(bottomBorder);

        // Sets the starting colour before startLayout() and layoutChildren() run.
        applyNormalColor();
        startLayout();
        layoutChildren();
    }

    @Override
    public void layoutChildren() {
        if (updating) return;
        updating = true;

        button.setWrap(true);

        //first arrange the content
        button.setWidth(getWidth() - 10);
        button.setStyle(button.getStyle());

        button.setWidth(getWidth() - 10);
        // e.g. getPrefHeight() of 80 gives 100 with no minimum; with minWidth 120 it gives 120, and
        // getPrefHeight() of 130 with the same minimum gives 150.
        if (minWidth < 0)
        {
            button.setHeight(button.getPrefHeight() + 20);
        }
        else
        {
            button.setHeight(Math.max(minWidth, button.getPrefHeight() + 20));
        }

        //this group height is the same as the content height
        setHeight(button.getHeight());

        //make the background fill the group
        background.setSize(getWidth(), getHeight());
        background.setPosition(getWidth() - background.getWidth(), 0);

        // With getWidth() 100 and getHeight() 40, the left border gets setSize(2, 36) and
        // setPosition(2, 2), the right border gets setPosition(96, 2), the top gets setSize(96, 2),
        // and the bottom gets setPosition(topBorder.getX(), 36).
        leftBorder.setSize(2, getHeight() - 4);
        leftBorder.setPosition(2, 2);

        rightBorder.setSize(leftBorder.getWidth(), leftBorder.getHeight());
        rightBorder.setPosition(getWidth() - 2 - rightBorder.getWidth(), 2);

        topBorder.setSize(getWidth() - 4, 2);
        topBorder.setPosition(2, 2);

        bottomBorder.setSize(topBorder.getWidth(), topBorder.getHeight());
        bottomBorder.setPosition(topBorder.getX(), getHeight() - 2 - 2);

        updating = false;
    }

    @Override
    protected void applyPressedColor() {
        setBackgroundColor(pressedColor);
    }

    @Override
    protected void applyNormalColor() {
        setBackgroundColor(normalColor);
    }

    /**
     * Only stores the value, since nothing here calls layoutChildren; it affects the layout the
     * next time layoutChildren runs.
     */
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    private void setBackgroundColor(Color color)
    {
        background.setColor(color);
    }
}
