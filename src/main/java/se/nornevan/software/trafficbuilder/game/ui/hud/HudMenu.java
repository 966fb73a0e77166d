/*
 * Base of the in-play HUD menus: a layer over the whole screen that holds the control bar of game
 * buttons (MainMenu) against the top right corner and the speed selector (ToolbarPanel) in the
 * bottom left one. collapse folds the speed selector down to its main pause/resume button and
 * reset unfolds it again. As an ObstacleLayer it reports the rectangles of its visible panels, so
 * the popup layer keeps vehicle popups off them.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.ui.editor.layer.ObstacleLayer;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public abstract class HudMenu extends BaseGroup implements ObstacleLayer {

    private final MainMenu controlBar = new MainMenu();
    private final ToolbarPanel speedSelector = new ToolbarPanel();

    /**
     * Reused by getObstacles: one rectangle per visible child, refilled on every call.
     */
    private final List<Rectangle> obstacles = new ArrayList<Rectangle>();
    private final List<Rectangle> pool = new ArrayList<Rectangle>();

    /**
     * Subclasses add their own panels, then call initialize.
     */
    protected HudMenu() {
        addActor(controlBar);
        addActor(speedSelector);
    }

    public MainMenu getControlBar() {
        return controlBar;
    }

    public ToolbarPanel getSpeedSelector() {
        return speedSelector;
    }

    /**
     * Back to the default look: the speed selector shows all of its buttons.
     */
    public void reset() {
        speedSelector.setExpanded(true);
    }

    /**
     * Folds the speed selector to its main button, e.g. while a panel opened from the HUD pauses
     * the game.
     */
    public void collapse() {
        speedSelector.setExpanded(false);
    }

    /**
     * Takes the whole screen: every panel first lays itself out for the host's size, then this
     * layer takes that size and places the panels.
     */
    @Override
    public void resize(float width, float height, float scale) {
        final SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            if (children.get(i) instanceof BaseGroup) {
                ((BaseGroup) children.get(i)).resize(width, height, scale);
            }
        }

        setSize(width, height);
        layoutChildren();
    }

    /**
     * Places the control bar and the speed selector; subclasses place their own panels after
     * calling this.
     */
    @Override
    public void layoutChildren() {
        controlBar.setPosition(getWidth() - controlBar.getWidth(),
                getHeight() - controlBar.getHeight());
        speedSelector.setPosition(0, 0);
    }

    /**
     * The rectangles are in the coordinates of this layer's parent, the space the popup layer
     * works in; a hidden menu has none.
     */
    public List<Rectangle> getObstacles() {
        pool.addAll(obstacles);
        obstacles.clear();
        if (!isVisible()) {
            return obstacles;
        }

        final SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            final Actor child = children.get(i);
            if (child.isVisible()) {
                final Rectangle rect =
                        pool.isEmpty() ? new Rectangle() : pool.remove(pool.size() - 1);
                rect.set(getX() + child.getX(), getY() + child.getY(),
                        child.getWidth(), child.getHeight());
                obstacles.add(rect);
            }
        }
        return obstacles;
    }
}
