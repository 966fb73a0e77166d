/*
 * Shows the map settings panel and turns its three navigation buttons into state switches: vehicle
 * goes to ViewportScreen, general to CarState and game mode to RoadState.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.MapSettingsPanel;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class PedestrianState extends GameState {
    private final DebugScreen debugScreen;
    private MapSettingsPanel mapSettingsPanel;

    /**
     * Each callback leaves this state through switchTo; the listener is attached only between
     * onEnter and onExit.
     */
    private final MapSettingsPanel.NavigationListener navigationListener = new MapSettingsPanel.NavigationListener() {
        @Override
        public void onVehicle() {
            switchTo(ViewportScreen.class);
        }

        @Override
        public void onGeneral() {
            switchTo(CarState.class);
        }

        @Override
        public void onGameMode() {
            switchTo(RoadState.class);
        }
    };

    public PedestrianState(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onEnter(Object data) {
        if (mapSettingsPanel == null) {
            mapSettingsPanel = debugScreen.getWorldView2().findActor(MapSettingsPanel.class);
        }
        // The model is set on every entry so the panel reflects the current map settings, even
        // though the panel itself is reused.
        mapSettingsPanel.setModel(game.getMapSettings());
        debugScreen.getWorldView2().addWidget(mapSettingsPanel);
        mapSettingsPanel.setNavigationListener(navigationListener);
    }

    @Override
    public void onExit() {
        debugScreen.getWorldView2().removeActor(mapSettingsPanel);
        // Detaching the listener stops a hidden panel from switching states.
        mapSettingsPanel.setNavigationListener(null);
    }
}
