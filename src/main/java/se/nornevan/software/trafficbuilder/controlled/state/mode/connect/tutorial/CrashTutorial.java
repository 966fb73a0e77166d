package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.LevelSettings;

/**
 * Crash tutorial step that shows a message at screen centre.
 */
public class CrashTutorial extends BaseLevelState {

    public CrashTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().crashLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        // Shown only when resetStack() passes, which also requires one of the two settings below.
        if( resetStack() ) {
            this.selected.showMessage(Strings.get("tut_crash"),
                    selected.getWidth()/2.0F,
                    selected.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean resetStack() {
        // Allowed in both UNLIMITED and REACH_GOAL, unlike the steps that are tied to a single
        // mode.
        return super.resetStack() &&
                (game.getSettings() == LevelSettings.UNLIMITED ||
                        game.getSettings() == LevelSettings.REACH_GOAL);
    }

    @Override
    public void placeHint() {
        this.selected.pointAt(selected.getWidth()/2.0F, this.selected.getHeight()/2.0F);
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // No return target, so this step ends its chain.
        return null;
    }
}
