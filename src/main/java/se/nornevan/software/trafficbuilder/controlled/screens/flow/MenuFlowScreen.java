/*
 * Top-level menu state that owns four sub-states (launch, simulation-backed menus, map loading and
 * network diagnostics) and routes between them. The constructor clears the tile map's screen
 * manager before registering them. advanceState picks the first sub-state from a string parameter
 * or falls back to LaunchScreen. sendMessage lets the parent handle each message first, then acts
 * on the play, network diagnosis and diagnosis-done names. Leaving the state hands the display
 * back to the host's tile map.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.flow;

import com.badlogic.gdx.utils.async.AsyncExecutor;

import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.load.LaunchScreen;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.load.MapLoadScreen;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.load.DiagnosticsScreen;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.load.SimulationLoadScreen;
import se.nornevan.software.trafficbuilder.controlled.input.PlayState;
import se.nornevan.software.trafficbuilder.model.GameContext;

/**
 * Root game state while the menus are running
 */
public class MenuFlowScreen extends NetworkErrorScreen {

    /**
     * Kept only so onExit can call back into it; the parent receives the host's tile map instead.
     */
    private final GameView host;

    /**
     * New instance
     */
    public MenuFlowScreen(GameView host, GameContext context, AsyncExecutor executor) {
        super(host.getTileMap(), context);
        this.host = host;
        // Clearing first means screens left on the manager from an earlier flow do not stay
        // underneath the new sub-states.
        host.getTileMap().getScreenManager().clearAll();

        this.registerState(new LaunchScreen(host, host.getTileMap(), context));

        this.registerState(new SimulationLoadScreen(host, host.getTileMap(), context, executor));

        this.registerState(new MapLoadScreen(host.getTileMap(), context, executor));

        this.registerState(new DiagnosticsScreen(host.getTileMap(), context));
    }

    @Override
    protected void advanceState(Object param) {
        // "settings" and "welcome" both restart from SimulationLoadScreen with the string passed
        // on, so that state can choose its own opening sub-state sequence from it.
        if (param != null && param instanceof String && ((String) param).equals("settings")) {
            this.clearStack();
            this.showWith(SimulationLoadScreen.class, param);
        } else if (param != null && param instanceof String && ((String) param).equals("welcome")) {
            this.clearStack();
            this.showWith(SimulationLoadScreen.class, param);
        } else if (this.getCurrentState() == null) {
            this.setCurrent(LaunchScreen.class);
            super.advanceState(param);
        } else {
            super.advanceState(param);
        }
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit(Object param) {
        this.host.showTileMap();
    }

    @Override
    protected void sendMessage(String message, Object param) {
        super.sendMessage(message, param);
        // "networkdiagnos" is the name NetworkErrorScreen.update signals after a stored network
        // error; "diagnosdone" then pops the diagnostics screen or leaves this state.
        if (message.equals("play")) {
            this.switchTo(PlayState.class);
        } else if (message.equals("networkdiagnos")) {
            this.showState(DiagnosticsScreen.class);
        } else if (message.equals("diagnosdone")) {
            this.popOrExit();
        }
    }
}
