/*
 * Holds the root of the state tree that the application listener runs, so that shutting the app's
 * services down (AppServices.dispose) also leaves the states that are open.
 */
package se.nornevan.software.trafficbuilder.core.state;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;

public class StateManager {

    private static StateManager instance;

    private GameState root;

    private StateManager() {
    }

    public static StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager();
        }
        return instance;
    }

    /** The state the listener updates and renders every frame. */
    public void setRoot(GameState root) {
        this.root = root;
    }

    /**
     * Leaves the root state (its exit hook runs) and drops it; the next getInstance() starts a
     * fresh manager.
     */
    public void dispose() {
        if (root != null) {
            root.onEnter();
            root = null;
        }
        instance = null;
    }
}
