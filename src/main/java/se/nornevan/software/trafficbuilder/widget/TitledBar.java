/*
 * A HoverButton that draws a title label over a background actor whose colour follows hover:
 * onHoverStart applies headerBackground and onHoverEnd restores titleBackground. layoutChildren
 * passes getWidth() and getHeight() to both the background and the label.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TitledBar extends HoverButton
{
    private final Color titleBackground;
    private final Color headerBackground;
    private final Actor background;
    private final Label titleLabel;

    public TitledBar(
            String title,
            Color titleBackground,
            Color headerBackground)
    {
        // Uses Assets' defaultLabelStyle for the title.
        this(
                title,
                Assets.getInstance().defaultLabelStyle,
                titleBackground,
                headerBackground);
    }

    public TitledBar(
            String title,
            Label.LabelStyle style,
            Color titleBackground,
            Color headerBackground)
    {
        this.titleBackground = titleBackground;
        this.headerBackground = headerBackground;
        setTransform(false);

        background = new Image(Assets.getInstance().fillDrawable);
        addActor(background);

        titleLabel = new Label(title, style);
        titleLabel.setAlignment(1);
        addActor(titleLabel);

        // Applies titleBackground so the bar starts in its not-hovered colour before startLayout() and layoutChildren()
        // run.
        onHoverEnd();

        startLayout();
        layoutChildren();
    }

    @Override
    public void layoutChildren()
    {
        background.setSize(getWidth(), getHeight());
        // Reads background.getWidth() back after setSize(), so the offset passed is getWidth()
        // minus that value.
        background.setPosition(getWidth() - background.getWidth(), 0);

        titleLabel.setSize(getWidth(), getHeight());
    }

    @Override
    protected void onHoverStart()
    {
        setBackgroundColor(headerBackground);
    }

    @Override
    protected void onHoverEnd()
    {
        setBackgroundColor(titleBackground);
    }

    private void setBackgroundColor(Color color)
    {
        background.setColor(color);
    }
}
