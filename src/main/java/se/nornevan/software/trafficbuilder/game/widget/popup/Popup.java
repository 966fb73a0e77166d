/*
 * A popup panel over the game: a panel background with rows of actors stacked from the top,
 * inside a small padding. Subclasses build their rows with addHeader, addGroup and
 * createStatusGroup, then call arrangeActors or finishLayout, which size the rows to the panel's
 * width and the panel to the rows. The screen host's resize centres the popup in the host; a
 * popup without rows keeps the size its subclass gives it.
 */
package se.nornevan.software.trafficbuilder.game.widget.popup;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

public class Popup extends BaseGroup {
    private static final float PADDING = 5;
    private static final float SPACING = 5;

    private final Image background;
    private final List<PopupRow> rows = new ArrayList<PopupRow>();
    /** Size of the screen host from the last resize; negative until then. */
    private float hostWidth = -1;
    private float hostHeight = -1;

    public Popup() {
        setTouchable(Touchable.enabled);
        background = new Image(Assets.getInstance().panelBackground);
        background.setColor(Assets.PANEL_COLOR);
        addActor(background);
        setWidth(300);
        startLayout();
    }

    /** Builds a caption button sized like the panel buttons; the caller places it in a row. */
    protected IconButton addButton(TextureRegion icon, String caption, boolean primary, boolean wideIcon) {
        return BaseScreen.createLabel(icon, caption, primary, wideIcon);
    }

    /** Adds a title row: the title at the left, the actors after it. */
    protected PopupRow addHeader(String title, Actor... actors) {
        TextLabel label = new TextLabel(title, Assets.getInstance().titleStyle);
        label.setAlignment(Align.left);
        float actorsWidth = 0;
        for (Actor actor : actors) actorsWidth += actor.getWidth() + SPACING;
        label.fitToWidth(Math.max(1, getWidth() - 2 * PADDING - actorsWidth));
        label.setHeight(label.getPrefHeight());

        Actor[] all = new Actor[actors.length + 1];
        all[0] = label;
        System.arraycopy(actors, 0, all, 1, actors.length);
        return addGroup(all);
    }

    protected PopupRow addGroup(Actor... actors) {
        PopupRow row = new PopupRow(actors);
        rows.add(row);
        addActor(row);
        return row;
    }

    /** Adds a row holding a thin line, set apart from the rows around it. */
    protected PopupRow createStatusGroup() {
        Image line = new Image(Assets.getInstance().fillDrawable);
        line.setColor(1, 1, 1, 0.5f);
        line.setSize(getWidth() - 4 * PADDING, 2);
        return addGroup(line);
    }

    /** Sizes the visible rows to the panel's width and stacks them from the top. */
    protected void arrangeActors() {
        if (rows.isEmpty()) return;
        float innerWidth = getWidth() - 2 * PADDING;
        float height = PADDING;
        for (PopupRow row : rows) {
            if (!row.isVisible()) continue;
            row.arrange(innerWidth);
            height += row.getHeight() + SPACING;
        }
        height += PADDING - SPACING;

        float top = height - PADDING;
        for (PopupRow row : rows) {
            if (!row.isVisible()) continue;
            top -= row.getHeight();
            row.setPosition(PADDING, top);
            top -= SPACING;
        }
        setHeight(height);
    }

    protected void finishLayout() {
        arrangeActors();
        centerInHost();
    }

    /** Arranges the rows and centres the popup in a host of the given size. */
    public void applyLayout(float width, float height, float scale) {
        hostWidth = width;
        hostHeight = height;
        arrangeActors();
        centerInHost();
    }

    @Override
    public void resize(float width, float height, float scale) {
        applyLayout(width, height, scale);
    }

    @Override
    public void layoutChildren() {
        background.setSize(getWidth(), getHeight());
        centerInHost();
    }

    private void centerInHost() {
        if (hostWidth < 0) return;
        setPosition((int) ((hostWidth - getWidth()) / 2), (int) ((hostHeight - getHeight()) / 2));
    }
}
