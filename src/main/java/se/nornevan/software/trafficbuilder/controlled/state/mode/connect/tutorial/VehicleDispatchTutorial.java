/*
 * Tutorial state for the vehicle dispatch level that, in REACH_GOAL mode, shows a text dialog
 * pointing at the DeltaPanel. onUpdate finds the panel, takes its centre in stage coordinates and
 * calls showAt from the menu centre. onExit calls onUpdate right after showWithText so the pointer
 * is set at once. Its return target is ReachGoalTimeTutorial, which shares its mode.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.DeltaPanel;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class VehicleDispatchTutorial extends BaseLevelState {

    public VehicleDispatchTutorial( GameContext game, MapViewport selected) {
        // The level comes from the Game singleton, so that instance must exist before this state
        // is built.
        super(Game.getInstance().vehicleDispatchLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_tcVehDisp"),
                    this.menu.getWidth()/2.0F,
                    this.menu.getHeight()/2.0F, this);
            // Positions the pointer at once instead of waiting for the first update.
            onUpdate();
        }
    }

    @Override
    public boolean isAvailable() {
        // Uses the same mode check as ReachGoalTimeTutorial, its return target, so both are
        // available together.
        return super.isAvailable() && game.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return ReachGoalTimeTutorial.class;
    }

    @Override
    public void onUpdate() {
        // The result is used without a null check, so the manager must already hold a DeltaPanel.
        Actor pointTo = manager.findActor(DeltaPanel.class);

        // Centre of the panel: for example, a stage y of 300 and a height of 80 give y2 = 340.
        float y2 = Units.getStageY(pointTo) + pointTo.getHeight()/2;
        float x2 = Units.getStageX(pointTo) + pointTo.getWidth()/2;

        this.menu.showAt(menu.getWidth()/2.0F,
                this.menu.getHeight()/2.0F, x2, y2);
    }
}
