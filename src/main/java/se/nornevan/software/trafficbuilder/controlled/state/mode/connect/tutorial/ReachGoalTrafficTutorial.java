/*
 * Tutorial state for the reach-goal traffic level: in REACH_GOAL mode, after the base onExit, it
 * shows one text dialog centred on the menu and keeps it centred in onUpdate. Like
 * HighScoreTrafficTutorial, it returns to LightControlsTutorial.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class ReachGoalTrafficTutorial extends BaseLevelState {

    public ReachGoalTrafficTutorial(GameContext game, MapViewport selected) {
        // The level comes from the Game singleton, so that instance must exist before this state
        // is built.
        super(Game.getInstance().reachGoalTrafficLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_tr_c"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean isAvailable() {
        // Only REACH_GOAL passes, and only after the base check succeeds.
        return super.isAvailable() && game.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // Shares this return target with HighScoreTrafficTutorial.
        return LightControlsTutorial.class;
    }

    @Override
    public void onUpdate() {
        // The dialog is recentred on every update, for example (400, 240) for an 800 by 480 menu.
        this.menu.positionDialog(menu.getWidth()/2.0F, this.menu.getHeight()/2.0F);
    }
}
