/*
 * Base for screens that keep a registry of actors in two parallel lists. Every registered actor
 * has a slot in actorHandles at the same index, holding an ActorHandle when it was registered as
 * animated and null otherwise. addWidget and removeActor use that index to run the handle's
 * animation when Game.animationsEnabled is set. clearAll empties the registry and calls
 * buildContent, which subclasses implement. placeActor scales a point by getScaleX() and
 * getScaleY(), applies an offset and clamps the result within getWidth() and getHeight().
 */
package se.nornevan.software.trafficbuilder.widget;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.widget.transition.ActorHandle;

public abstract class ScreenStage extends BaseGroup
{
    /**
     * Kept index-aligned with actorHandles: addLayer appends to both lists and clearAll clears
     * both, so entry i of each list refers to the same actor.
     */
    private final List<Table> actors = new ArrayList<Table>();
    private final List<ActorHandle> actorHandles = new ArrayList<ActorHandle>();

    public ScreenStage()
    {
        setClip(false);
        setTransform(true);
        startLayout();
    }

    public void clearAll()
    {
        actors.clear();
        actorHandles.clear();
        // Runs after both lists are emptied, so buildContent can register its actors again without
        // creating duplicates.
        buildContent();
    }

    @Override
    public void layoutChildren()
    {
        Array actors = getChildren();
        int length = actors.size;

        // Only BaseGroup children receive resize, called with this stage's getWidth(),
        // getHeight() and getScaleX().
        for (int i = 0; i < length; i++)
        {
            Actor child = (Actor) actors.get(i);
            if (child instanceof BaseGroup)
            {
                ((BaseGroup) child).resize(getWidth(), getHeight(), getScaleX());
            }
        }
    }

    public void addLayer(Table actor)
    {
        try
        {
            // The try block covers only the log line; registration below always goes ahead with
            // animation on.
            System.out.println("Registered " + actor.getClass().getSimpleName());
        }
        catch (Exception e)
        {
            // logging only
        }

        addLayer(actor, true);
    }

    //register an actor, with an animation handle if animated
    public void addLayer(Table actor, boolean animated)
    {
        actors.add(actor);

        ActorHandle handle = null;
        // A non-animated actor still gets a slot, holding null, so the indexes stay aligned.
        if (animated) handle = new ActorHandle();
        actorHandles.add(handle);

        addHandle(handle);
    }

    /** Puts an actor's animation handle into this stage; a non-animated actor has none. */
    private void addHandle(ActorHandle handle)
    {
        if (handle != null)
        {
            super.addActor(handle);
        }
    }

    //find a registered actor of the given class
    public <T extends Table> T findActor(Class<T> type)
    {
        for (int i = 0; i < actors.size(); i++)
        {
            // Compares the exact class, so an instance of a subclass of type does not match. The
            // first match wins; with none, the parts of the shown layers are searched.
            if (actors.get(i).getClass() == type)
            {
                return (T) actors.get(i);
            }
        }

        // A panel that is a part of a shown layer, such as the control bar of the HUD on screen,
        // is found in that layer.
        return findPart(this, type);
    }

    private static <T extends Table> T findPart(Group group, Class<T> type)
    {
        for (Actor child : group.getChildren())
        {
            if (child.getClass() == type)
            {
                return (T) child;
            }
            if (child instanceof Group)
            {
                T part = findPart((Group) child, type);
                if (part != null)
                {
                    return part;
                }
            }
        }

        return null;
    }

    //show the registered BaseGroup of the given type
    public <T extends BaseGroup> T addActorOfType(Class<T> type)
    {
        T actor = (T) findActor(type);
        // When nothing matches, addWidget returns early on null and this method returns null.
        addWidget(actor);
        return actor;
    }

    public void addWidget(BaseGroup widget)
    {
        addWidget(widget, true);
    }

    //show the widget, animated through its handle if there is one
    public void addWidget(BaseGroup widget, boolean animated)
    {
        if (widget == null) return;

        widget.resetState();
        widget.resize(getWidth(), getHeight(), getScaleX());

        // The handle is looked up by registration index, so the animated path expects the widget
        // to have been registered with addLayer.
        int index = actors.indexOf(widget);

        //only animate when enabled
        if (Game.animationsEnabled && animated)
        {
            ActorHandle handle = index >= 0 ? actorHandles.get(index) : null;
            if (handle != null)
            {
                handle.animate(widget, true);
            }
            else
            {
                // With no handle for this widget, it gets setVisible(true) directly, just as when
                // animation is off.
                widget.setVisible(true);
            }
        }
        else
        {
            widget.setVisible(true);
        }

        // Reached for every non-null widget, whether animated or not. A widget that is still a
        // child (shown before, or fading out) is brought in front of the others too.
        super.addActor(widget);
        widget.toFront();
    }

    //remove the widget of the given type
    public <T extends BaseGroup> void removeActorOfType(Class<T> type)
    {
        removeActor(findActor(type));
    }

    public void removeActor(Table actor)
    {
        removeActor(actor, true);
    }

    //hide actor, animated through its handle if there is one
    public void removeActor(Table actor, boolean animated)
    {
        if (actor == null) return;

        // Returns unless super.removeActor(actor) is true; with animation off or no handle,
        // nothing further happens here.
        if (!super.removeActor(actor)) return;

        if (actor instanceof BaseGroup) ((BaseGroup) actor).onHide();

        int index = actors.indexOf(actor);

        // only animate when enabled
        if (Game.animationsEnabled && animated)
        {
            ActorHandle handle = index >= 0 ? actorHandles.get(index) : null;
            if (handle != null)
            {
                handle.animate(actor, false);
            }
        }
    }

    //place an actor centered above this point, kept inside the bounds
    public void placeActor(Table actor, float x, float y)
    {
        float xOffset = -actor.getWidth() / 2f;
        // e.g. getWidth() 60, getHeight() 40 and getScaleY() 2 give offsets of -30 and -50.
        float yOffset = -actor.getHeight() - (20f / getScaleY());

        placeActor(actor, x, y, xOffset, yOffset);
    }

    //place an actor at this point with an offset, kept inside the bounds
    public void placeActor(Table actor, float x, float y, float xOffset, float yOffset)
    {
        //place with offset
        setClampedPosition(actor,
                x / getScaleX() + xOffset,
                y / getScaleY() + yOffset);
    }

    private void setClampedPosition(Table actor, float x, float y)
    {
        float xNew = clampX(x, actor.getWidth());
        float yNew = clampY(y, actor.getHeight());

        // Truncates toward zero, e.g. 12.7 becomes 12.
        xNew = (int) xNew;
        yNew = (int) yNew;

        actor.setPosition(xNew, yNew);

        actor.setPosition(xNew, yNew);
    }

    private float clampX(float x, float width)
    {
        return clamp(x, width, getWidth());
    }

    private float clampY(float y, float height)
    {
        return clamp(y, height, getHeight());
    }

    private float clamp(float v, float d, float max)
    {
        // A negative v becomes 0; otherwise v is pulled back to max minus d when it overflows,
        // e.g. v 80, d 30 and max 100 give 70.
        if (v < 0)
        {
            v = 0;
        }
        else if ((v + d) > max)
        {
            v = (max - d);
        }

        return v;
    }

    protected abstract void buildContent();

    /** Hides every shown child of exactly the given class; showAll brings them back. */
    public void hideAll(Class<? extends Actor> type)
    {
        setVisibleAll(type, false);
    }

    public void showAll(Class<? extends Actor> type)
    {
        setVisibleAll(type, true);
    }

    private void setVisibleAll(Class<? extends Actor> type, boolean visible)
    {
        Array<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++)
        {
            if (children.get(i).getClass() == type)
            {
                children.get(i).setVisible(visible);
            }
        }
    }
}
