/*
 * HUD of the map editor, registered with the screen host: the control panel (recenter, menu,
 * play, map settings), the lane panel (lanes, logic, decoration) and the grid actions in the top
 * left corner, and the zoom step controls in the bottom right one. The editor state sets the
 * panels' listeners and calls show on entry and hide on exit.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;

import se.nornevan.software.trafficbuilder.game.ui.ActionPanel;
import se.nornevan.software.trafficbuilder.game.ui.ControlPanel;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.game.ui.StepControls;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class HudScreen extends BaseGroup {

    private final ControlPanel controlPanel = new ControlPanel();
    private final LanePanel lanePanel = new LanePanel();
    private final ActionPanel actionPanel = new ActionPanel();
    private final StepControls stepControls = new StepControls();

    public HudScreen() {
        addActor(controlPanel);
        addActor(lanePanel);
        addActor(actionPanel);
        addActor(stepControls);
        I();
    }

    public ControlPanel getControlPanel() {
        return controlPanel;
    }

    public LanePanel getLanePanel() {
        return lanePanel;
    }

    public StepControls getStepControls() {
        return stepControls;
    }

    public ActionPanel getActionPanel() {
        return actionPanel;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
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
        K();
    }

    @Override
    public void K() {
        lanePanel.setPosition(0, getHeight() - lanePanel.getHeight());
        actionPanel.setPosition(0, lanePanel.getY() - actionPanel.getHeight());
        stepControls.setPosition(getWidth() - stepControls.getWidth(), 0);
    }
}
