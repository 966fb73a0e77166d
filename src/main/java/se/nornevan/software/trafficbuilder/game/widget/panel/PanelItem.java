/*
 * One block of a SidePanel: a group on a panel-coloured background that always fills it. The
 * side panel stacks its items from the top.
 */
package se.nornevan.software.trafficbuilder.game.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class PanelItem extends BaseGroup {

    private final Image background = new Image(Assets.getInstance().pixel);

    public PanelItem() {
        background.setColor(Assets.PANEL_COLOR);
        background.setTouchable(Touchable.disabled);
        addActor(background);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        background.setSize(getWidth(), getHeight());
    }
}
