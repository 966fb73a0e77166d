/*
 * Tutorial state for the simulator time level that, in SIMULATOR mode, shows a text dialog
 * pointing at the first button of the ToolbarPanel. onUpdate finds that button, takes its centre
 * in stage coordinates and calls showAt from the menu centre. onExit calls onUpdate right after
 * showWithText so the pointer is set at once. No return target is given.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class SimulatorTimeTutorial extends BaseLevelState {

    public SimulatorTimeTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().simulatorTimeLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_simTime"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
            // Positions the pointer at once instead of waiting for the first update.
            onUpdate();
        }
    }

    @Override
    public boolean isAvailable() {
        // Only SIMULATOR passes, and only after the base check succeeds.
        return super.isAvailable() && game.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void onUpdate() {
        // The pointer targets a button inside the toolbar rather than the toolbar itself; both
        // results are used without null checks, so the toolbar and its first button must exist.
        Actor pointTo = manager.findActor(ToolbarPanel.class).getFirstButton();

        // Centre of the button: for example, a stage x of 10 and a width of 60 give x2 = 40.
        float y2 = Units.getStageY(pointTo) + pointTo.getHeight()/2;
        float x2 = Units.getStageX(pointTo) + pointTo.getWidth()/2;

        this.menu.showAt(menu.getWidth()/2.0F,
                this.menu.getHeight()/2.0F, x2, y2);
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // No return target is given for this tutorial.
        return null;
    }
}
