/*
 * Shows the game-mode panel bound to the current map settings while the state is active, and hides
 * it on exit.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.GameModePanel2;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class RoadState extends GameState {

    private final DebugScreen debugScreen;
    private GameModePanel2 gameModePanel;

    public RoadState(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onEnter(Object data) {
        // The panel is obtained once and reused on every later entry; only its model is refreshed.
        if (gameModePanel == null) {
            gameModePanel = debugScreen.getWorldView2().findActor(GameModePanel2.class);
        }
        gameModePanel.setModel(game.getMapSettings());
        debugScreen.getWorldView2().addWidget(gameModePanel);
    }

    @Override
    public void onExit() {
        // Relies on onEnter having run first, since gameModePanel is null until then.
        debugScreen.getWorldView2().removeActor(gameModePanel);
    }
}
