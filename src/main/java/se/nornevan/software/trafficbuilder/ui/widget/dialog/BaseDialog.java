/*
 * A dialog built row by row: addTitle, addLabel and addRow put actors into the current row,
 * nextRow starts a new one, and packDialog sizes the rows and the dialog to fit. It is a Popup, so
 * the screen host centres it; hide takes it off the screen, through its screen stage when it has
 * one so the stage can animate it out.
 */
package se.nornevan.software.trafficbuilder.ui.widget.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;
import se.nornevan.software.trafficbuilder.game.widget.popup.PopupRow;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public class BaseDialog extends Popup {
    private final Array<Actor> rowActors = new Array<Actor>();
    private PopupRow row;

    public void setDialogWidth(float width) {
        setWidth(width);
    }

    public void addTitle(String title) {
        addLabel(title, Assets.getInstance().titleStyle);
    }

    public void addLabel(String text, Label.LabelStyle style) {
        TextLabel label = new TextLabel(text, style);
        label.setAlignment(Align.center);
        label.setWrapWidth(getWidth() - 10);
        addRow(label);
    }

    public void addRow(Actor... actors) {
        if (row == null) row = addGroup();
        rowActors.addAll(actors);
        row.setChildren(rowActors.toArray(Actor.class));
    }

    public void nextRow() {
        row = null;
        rowActors.clear();
    }

    public void packDialog() {
        nextRow();
        finishLayout();
    }

    public void hide() {
        if (getParent() instanceof ScreenStage) ((ScreenStage) getParent()).removeActor(this);
        else remove();
    }

    /**
     * Builds an icon button sized for a dialog row as BaseScreen.createLabel does; the caller
     * places it with addRow.
     */
    public se.nornevan.software.trafficbuilder.ui.layout.IconButton addButton(com.badlogic.gdx.graphics.g2d.TextureRegion icon, String caption, boolean primary, boolean wideIcon) {
        return se.nornevan.software.trafficbuilder.ui.layout.BaseScreen.createLabel(icon, caption, primary, wideIcon);
    }
}
