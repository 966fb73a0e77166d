/*
 * HUD of the map editor, registered with the screen host: the control panel (recenter, menu,
 * play, map settings), the lane panel (lanes, logic, decoration) and the grid actions in the top
 * left corner, and the zoom step controls in the bottom right one. The lane panel and the step
 * controls are layers of the play board of their own, which the placing tools look up too; the
 * HUD shows and places them with itself. The editor state sets the panels' listeners and calls
 * show on entry and hide on exit.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;

import se.nornevan.software.trafficbuilder.game.ui.ActionPanel;
import se.nornevan.software.trafficbuilder.game.ui.ControlPanel;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.game.ui.StepControls;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public class HudScreen extends BaseGroup {

    private final ScreenStage board;
    private final ControlPanel controlPanel = new ControlPanel();
    private final ActionPanel actionPanel = new ActionPanel();

    public HudScreen(ScreenStage board) {
        this.board = board;
        addActor(controlPanel);
        addActor(actionPanel);
        startLayout();
    }

    public ControlPanel getControlPanel() {
        return controlPanel;
    }

    public LanePanel getLanePanel() {
        return board.findActor(LanePanel.class);
    }

    public StepControls getStepControls() {
        return board.findActor(StepControls.class);
    }

    public ActionPanel getActionPanel() {
        return actionPanel;
    }

    public void show() {
        board.addWidget(this);
        board.addWidget(getLanePanel());
        board.addWidget(getStepControls());
        layoutChildren();
    }

    public void hide() {
        board.removeActor(getStepControls());
        board.removeActor(getLanePanel());
        board.removeActor(this);
    }

    /**
     * Takes the whole screen: every panel first lays itself out for the host's size (the control
     * panel places itself there), then this layer takes that size and places the others.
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

    @Override
    public void layoutChildren() {
        LanePanel lanePanel = getLanePanel();
        StepControls stepControls = getStepControls();
        lanePanel.setPosition(0, getHeight() - lanePanel.getHeight());
        actionPanel.setPosition(0, lanePanel.getY() - actionPanel.getHeight());
        stepControls.setPosition(getWidth() - stepControls.getWidth(), 0);
    }
}
