/*
 * Base of the game's scene2d panels and widgets: a Table used as a free-placement group, whose
 * children are positioned by hand in the layout hook layoutChildren(), the name its subclasses override. Layout
 * stays off until startLayout() is called at the end of a subclass constructor, so a size change made while
 * fields are still unset does not reach the override; after that every size change lays the
 * children out again. A screen host calls resetState() when the widget is shown, and resize with the host's
 * size and scale when the host is laid out and when the widget is shown.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class BaseGroup extends Table {
    private boolean initialized;

    /**
     * Turns layout on and lays the children out once; called when all children exist.
     */
    public void startLayout() {
        initialized = true;
        layoutChildren();
    }

    /**
     * Whether startLayout() has run.
     */
    public boolean isLayoutStarted() {
        return initialized;
    }

    /**
     * Places the children for the current size. Runs on every size change once initialized.
     */
    public void layoutChildren() {
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (initialized) layoutChildren();
    }

    /**
     * Called by the screen host before the widget is shown; subclasses reset their state here.
     */
    public void resetState() {
    }

    /**
     * Called by the screen host with its own width, height and scale, whenever the host is laid
     * out and when this widget is shown; subclasses size and place themselves here.
     */
    public void resize(float width, float height, float scale) {
    }

    /**
     * Called by the screen host when the widget is taken off the screen; subclasses let go of
     * what they opened while shown.
     */
    public void onHide() {
    }
}
