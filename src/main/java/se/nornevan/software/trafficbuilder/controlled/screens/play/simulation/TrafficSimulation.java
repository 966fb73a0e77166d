/*
 * A traffic simulation that runs on its own, without a player: the menu background uses one. It
 * steps the world like the play screens do; while it is not running, the road nodes spawn no
 * traffic of their own, so only vehicles placed by the owner drive.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.play.simulation;

import se.nornevan.software.trafficbuilder.controlled.ingamemenu.BaseScreen;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;

public abstract class TrafficSimulation extends BaseScreen {

    /**
     * True while the road nodes spawn traffic by themselves.
     */
    protected boolean running = true;

    public TrafficSimulation(MapViewport viewport, GameContext context) {
        super(viewport, context);
    }

    /**
     * Turns the nodes' own spawning on or off.
     */
    public void setSpawningEnabled(boolean enabled) {
        this.running = enabled;
    }

    /**
     * Drops what a player could have left behind on the map: the selection and the highlights.
     */
    public void clearSimulation() {
        game.clearSelection();
        game.clearHighlights();
    }

    @Override
    protected void updateTrafficItems(float deltaTime) {
        if (running) {
            super.updateTrafficItems(deltaTime);
        }
    }
}
