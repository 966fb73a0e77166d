/*
 * HUD of the reach-the-goal mode: besides the control bar and the speed selector it shows the
 * score bar (a DeltaPanel filling towards the target score) in the top left corner. The state
 * calls activate on entry, which shows the HUD in its default look, and deactivate on exit,
 * which hides it.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import se.nornevan.software.trafficbuilder.game.ui.DeltaPanel;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;

public class GameHud extends HudMenu {

    private final DeltaPanel scoreBar = new DeltaPanel();

    public GameHud() {
        addActor(scoreBar);
        startLayout();
    }

    public DeltaPanel getScoreBar() {
        return scoreBar;
    }

    public void activate() {
        reset();
        setVisible(true);
    }

    public void deactivate() {
        setVisible(false);
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        scoreBar.setPosition(0, getHeight() - scoreBar.getHeight());
    }
}
