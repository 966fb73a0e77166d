/*
 * Tutorial state for the crash level that, after the base onExit, shows one text dialog centred on
 * the menu. isAvailable adds a mode check to the base check, and onUpdate keeps the dialog centred
 * while the state runs. No return target is given.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class CrashTutorial extends BaseLevelState {

    public CrashTutorial(GameContext game, MapViewport selected) {
        // The level comes from the Game singleton, so that instance must exist before this state
        // is built.
        super(Game.getInstance().crashLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        // Shown only when isAvailable() passes, which also requires one of the two settings below.
        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_crash"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean isAvailable() {
        // The base check is evaluated first; the mode is only compared when it passes.
        return super.isAvailable() &&
                (game.getGameMode() == GameMode.UNLIMITED ||
                        game.getGameMode() == GameMode.REACH_GOAL);
    }

    @Override
    public void onUpdate() {
        // Recentring on each update follows changes in menu size; for example, an 800 by 480 menu
        // places the dialog at (400, 240).
        this.menu.positionDialog(menu.getWidth()/2.0F, this.menu.getHeight()/2.0F);
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return null;
    }
}
