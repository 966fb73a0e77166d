/*
 * Tutorial state for the high-score time level that, in HIGH_SCORE mode, shows a text dialog and
 * points it at the CurrentScorePanel. onUpdate finds the panel, computes its centre in stage
 * coordinates and calls showAt with the menu centre as the dialog position and that centre as the
 * target. onExit calls onUpdate once straight after showWithText, so the pointer is set before the
 * first update. No return target is given.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.CurrentScorePanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class HighScoreTimeTutorial extends BaseLevelState {

    public HighScoreTimeTutorial(GameContext game, MapViewport selected) {
        super(Game.getInstance().highScoreTimeLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_highScore"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
            // Positions the pointer at once instead of waiting for the first update.
            onUpdate();
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && game.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public void onUpdate() {
        // The result is used without a null check, so the manager must already hold a
        // CurrentScorePanel.
        Actor pointTo = manager.findActor(CurrentScorePanel.class);

        // Centre of the panel: for example, a stage x of 600 and a width of 100 give x2 = 650.
        float y2 = Units.getStageY(pointTo) + pointTo.getHeight()/2;
        float x2 = Units.getStageX(pointTo) + pointTo.getWidth()/2;

        this.menu.showAt(menu.getWidth()/2.0F,
                this.menu.getHeight()/2.0F, x2, y2);
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // No return target is given, unlike the traffic tutorials, which return to
        // LightControlsTutorial.
        return null;
    }
}
