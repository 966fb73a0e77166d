package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.LevelSettings;

/**
 * High-score tutorial step that shows a traffic message at screen centre.
 */
public class HighScoreTrafficTutorial extends BaseLevelState {

    public HighScoreTrafficTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().highScoreTrafficLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        // Shown only when the base check passes and the game uses HIGH_SCORE.
        if( resetStack() ) {
            this.selected.showMessage(Strings.get("tut_tr_hs"),
                    selected.getWidth()/2.0F,
                    selected.getHeight()/2.0F, this);
        }
    }

    @Override
    public boolean resetStack() {
        return super.resetStack() && game.getSettings() == LevelSettings.HIGH_SCORE;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // Returning leads to LightControlsTutorial, the same step as in the reach-goal chain.
        return LightControlsTutorial.class;
    }

    @Override
    public void placeHint() {
        // Points at screen centre instead of at a panel.
        this.selected.pointAt(selected.getWidth()/2.0F, this.selected.getHeight()/2.0F);
    }
}
