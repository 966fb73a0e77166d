/*
 * Tutorial state for the high-score traffic level: in HIGH_SCORE mode, after the base onExit, it
 * shows one text dialog centred on the menu and keeps it centred in onUpdate. Its return target is
 * LightControlsTutorial, which in turn returns to MapControlsTutorial.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class HighScoreTrafficTutorial extends BaseLevelState {

    public HighScoreTrafficTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().highScoreTrafficLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_tr_hs"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean isAvailable() {
        // Only the HIGH_SCORE mode passes; ReachGoalTrafficTutorial uses REACH_GOAL instead.
        return super.isAvailable() && game.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // Both traffic tutorials return to this same class.
        return LightControlsTutorial.class;
    }

    @Override
    public void onUpdate() {
        // The dialog stays at the menu centre on each update, for example (400, 240) for an 800 by
        // 480 menu.
        this.menu.positionDialog(menu.getWidth()/2.0F, this.menu.getHeight()/2.0F);
    }
}
