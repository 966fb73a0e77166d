/*
 * Adds one actor to a group, passes padLeft and padBottom to its setPosition(), and gives the group
 * setSize() of the actor's getWidth() and getHeight() plus the summed paddings.
 */
package se.nornevan.software.trafficbuilder.widget;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class PaddedActor extends BaseGroup
{
    public PaddedActor(Actor actor, int padLeft, int padRight, int padBottom, int padTop)
    {
        addActor(actor);
        actor.setPosition(padLeft, padBottom);
        setSize(actor.getWidth() + padLeft + padRight,
                actor.getHeight() + padBottom + padTop);
        startLayout();
    }
}
