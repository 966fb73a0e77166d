/*
 * A HoverButton that draws a title label over a background actor whose colour follows hover:
 * onHoverStart applies headerBackground and onHoverEnd restores titleBackground. K passes k() and
 * l() to both the background and the label.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.f.a.a.b;
import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TitledBar extends HoverButton
{
    private final Color titleBackground;
    private final Color headerBackground;
    private final Actor background;
    private final c titleLabel;

    public TitledBar(
            String title,
            Color titleBackground,
            Color headerBackground)
    {
        // Uses Assets' defaultLabelStyle for the title.
        this(
                title,
                Assets.get().defaultLabelStyle,
                titleBackground,
                headerBackground);
    }

    public TitledBar(
            String title,
            c.a style,
            Color titleBackground,
            Color headerBackground)
    {
        this.titleBackground = titleBackground;
        this.headerBackground = headerBackground;
        f(false);

        background = new b(Assets.get().fillDrawable);
        d(background);

        titleLabel = new c(title, style);
        titleLabel.a(1);
        d(titleLabel);

        // Applies titleBackground so the bar starts in its not-hovered colour before I() and K()
        // run.
        onHoverEnd();

        I();
        K();
    }

    @Override
    public void K()
    {
        background.c(k(), l());
        // Reads background.k() back after c(), so the offset passed is k() minus that value.
        background.a(k() - background.k(), 0);

        titleLabel.c(k(), l());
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
        background.a(color);
    }
}
