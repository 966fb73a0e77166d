/*
 * Shows a track actor with a fill actor over it. layoutChildren passes getWidth() and getHeight()
 * to the track and then reapplies the stored progress, so the fill follows the current getWidth().
 */
package se.nornevan.software.trafficbuilder.widget;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Simple progress bar with only a track and a filled area
 */
public class ProgressBar extends BaseGroup
{
    private float m_Progress;
    private final Actor track;
    private final Actor fill;

    public ProgressBar()
    {
        setClip(false);

        track = new Image(Assets.getInstance().fillDrawable);
        track.setColor(1, 1, 1, 0.2f);
        addActor(track);

        fill = new Image(Assets.getInstance().fillDrawable);
        addActor(fill);

        startLayout();
    }

    @Override
    public void layoutChildren()
    {
        super.layoutChildren();

        track.setSize(getWidth(), getHeight());
        fill.setHeight(getHeight());

        // Reapplies the stored fraction against the current getWidth().
        setProgress(m_Progress);
    }

    public void setProgress(float progress)
    {
        // Clamped to 0..1; e.g. 1.4 is stored as 1, so a getWidth() of 200 gives
        // fill.setWidth(200), and 0.25 gives fill.setWidth(50).
        if (progress > 1f)
        {
            progress = 1f;
        }
        else if (progress < 0f)
        {
            progress = 0f;
        }
        
        m_Progress = progress;
        fill.setWidth(getWidth() * m_Progress);
    }
}
