/*
 * Tutorial state for the reach-goal time level that, in REACH_GOAL mode, shows a text dialog
 * pointing at the TimeProgressPanel. onUpdate finds the panel, takes its centre in stage
 * coordinates and calls showAt from the menu centre. onExit calls onUpdate right after
 * showWithText so the pointer is set at once. It is the return target of VehicleDispatchTutorial
 * and gives none of its own.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.TimeProgressPanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class ReachGoalTimeTutorial extends BaseLevelState {

    public ReachGoalTimeTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().reachGoalTimeLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_tcTime"),
                    this.menu.getWidth()/2.0F,
                    this.menu.getHeight()/2.0F, this);
            // Positions the pointer at once instead of waiting for the first update.
            onUpdate();
        }
    }

    @Override
    public boolean isAvailable() {
        // The base check runs first; only REACH_GOAL passes the mode comparison.
        return super.isAvailable() && game.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public void onUpdate() {
        // The result is used without a null check, so the manager must already hold a
        // TimeProgressPanel.
        Actor pointTo = manager.findActor(TimeProgressPanel.class);

        // Centre of the panel: for example, a stage y of 20 and a height of 40 give y2 = 40.
        float y2 = Units.getStageY(pointTo) + pointTo.getHeight()/2;
        float x2 = Units.getStageX(pointTo) + pointTo.getWidth()/2;

        this.menu.showAt(menu.getWidth()/2.0F,
                this.menu.getHeight()/2.0F, x2, y2);
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // No return target, so this tutorial ends the chain that starts at
        // VehicleDispatchTutorial.
        return null;
    }
}
