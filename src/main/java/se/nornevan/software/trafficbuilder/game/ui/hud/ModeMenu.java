/*
 * HUD of the simulator: besides the control bar and the speed selector it has a time button,
 * which the state opens the time menu from, and the spawn indicator (a StatsPanel counting cars
 * and pedestrians per minute), both in the top left corner.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.game.ui.StatsPanel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ModeMenu extends HudMenu {

    private final IconButton timeButton =
            BaseScreen.createLabel(Assets.getInstance().timeRegion, Strings.get("gm_time"), false, false);
    private final StatsPanel spawnIndicator = new StatsPanel();

    public ModeMenu() {
        addActor(timeButton);
        addActor(spawnIndicator);
        startLayout();
    }

    public IconButton getTimeButton() {
        return timeButton;
    }

    public StatsPanel getSpawnIndicator() {
        return spawnIndicator;
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        timeButton.setPosition(0, getHeight() - timeButton.getHeight());
        spawnIndicator.setPosition(timeButton.getWidth(), getHeight() - spawnIndicator.getHeight());
    }
}
