package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.LevelSettings;

/**
 * Reach-goal tutorial step that shows a traffic message at screen centre.
 */
public class ReachGoalTrafficTutorial extends BaseLevelState {

    public ReachGoalTrafficTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().reachGoalTrafficLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        // Shown only when the base check passes and the game uses REACH_GOAL.
        if( resetStack() ) {
            this.selected.showMessage(Strings.get("tut_tr_c"),
                    selected.getWidth()/2.0F,
                    selected.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean resetStack() {
        return super.resetStack() && game.getSettings() == LevelSettings.REACH_GOAL;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // Returning leads to LightControlsTutorial, and from there to MapControlsTutorial.
        return LightControlsTutorial.class;
    }

    @Override
    public void placeHint() {
        // Points at screen centre instead of at a panel.
        this.selected.pointAt(selected.getWidth()/2.0F, this.selected.getHeight()/2.0F);
    }
}
