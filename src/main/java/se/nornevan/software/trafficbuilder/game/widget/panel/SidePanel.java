/*
 * A panel kept at a side of the game screen, made of PanelItems stacked from the top. The screen
 * host's resize calls updateLayout with its size, which by default puts the panel against the
 * left edge at the top; subclasses override it to pick another side. layoutChildren() stacks the
 * items added with addChildren and sizes the panel to them.
 */
package se.nornevan.software.trafficbuilder.game.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.nornevan.software.trafficbuilder.game.widget.panel.section.Section;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class SidePanel extends BaseGroup {

    /** gap between two stacked items */
    private static final float SPACING = 5;

    private final Image background;
    private final List<PanelItem> items = new ArrayList<PanelItem>();

    /**
     * @param background whether the panel paints a background of its own behind its items
     */
    public SidePanel(boolean background) {
        setClip(false);
        if (background) {
            this.background = new Image(Assets.getInstance().pixel);
            this.background.setColor(Assets.PANEL_COLOR);
            this.background.setTouchable(Touchable.disabled);
            addActor(this.background);
        } else {
            this.background = null;
        }
    }

    /** @return a new section with this title (null for none), not yet added to the panel */
    protected Section addBar(String title) {
        return new Section(title);
    }

    /** Add an actor to the panel. */
    protected void addContent(Actor actor) {
        addActor(actor);
    }

    /** Add items to the stack that layoutChildren() arranges, in this order. */
    protected void addChildren(PanelItem... children) {
        Collections.addAll(items, children);
    }

    @Override
    public void layoutChildren() {
        float width = 0, height = 0;
        for (PanelItem item : items) {
            if (!item.isVisible()) continue;
            width = Math.max(width, item.getWidth());
            height += item.getHeight() + SPACING;
        }
        if (height > 0) height -= SPACING;
        setSize(width, height);

        float top = height;
        for (PanelItem item : items) {
            if (!item.isVisible()) continue;
            top -= item.getHeight();
            item.setPosition(0, top);
            top -= SPACING;
        }
    }

    @Override
    protected void sizeChanged() {
        if (background != null) background.setSize(getWidth(), getHeight());
        super.sizeChanged();
    }

    @Override
    public void resize(float width, float height, float scale) {
        updateLayout(width, height, scale);
    }

    /**
     * Place the panel in a host of this size.
     * @param x width of the host
     * @param y height of the host
     * @param zoom scale of the host
     */
    public void updateLayout(float x, float y, float zoom) {
        setOffset(0, y - getHeight());
    }

    /** Move the panel to this position, rounded down to whole units. */
    protected void setOffset(float x, float y) {
        setPosition((int) x, (int) y);
    }
}
