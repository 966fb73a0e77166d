/*
 * A titled block of a SidePanel: a PanelItem with an optional title label along its top edge.
 * Callers add their own actors and give the section its size.
 */
package se.nornevan.software.trafficbuilder.game.widget.panel.section;

import com.badlogic.gdx.utils.Align;

import se.nornevan.software.trafficbuilder.game.widget.panel.PanelItem;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

public class Section extends PanelItem {

    /** gap between the edge and the title */
    private static final float PADDING = 5;

    private final TextLabel title;

    /**
     * @param title the title, or null for a section without one
     */
    public Section(String title) {
        if (title != null) {
            this.title = new TextLabel(title, Assets.getInstance().titleStyle);
            this.title.setAlignment(Align.left);
            this.title.setHeight(this.title.getPrefHeight());
            addActor(this.title);
        } else {
            this.title = null;
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (title != null) {
            title.setWidth(getWidth() - 2 * PADDING);
            title.setPosition(PADDING, getHeight() - PADDING - title.getHeight());
        }
    }
}
