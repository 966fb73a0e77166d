/*
 * Edits vehicle settings: the panel loads them from the map settings on entry and writes its
 * selection back on exit before hiding.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.VehiclePanel;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class ViewportScreen extends GameState {
    private final DebugScreen debugScreen;
    private VehiclePanel vehiclePanel;

    public ViewportScreen(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onEnter(Object data) {
        if (vehiclePanel == null) {
            vehiclePanel = debugScreen.getWorldView2().findActor(VehiclePanel.class);
        }
        vehiclePanel.loadSettings(game.getMapSettings());
        debugScreen.getWorldView2().addWidget(vehiclePanel);
    }

    @Override
    public void onExit() {
        // Edits are written back only when the state is left. This relies on onEnter having
        // created the panel.
        vehiclePanel.saveSelection(game.getMapSettings());
        debugScreen.getWorldView2().removeActor(vehiclePanel);
    }
}
