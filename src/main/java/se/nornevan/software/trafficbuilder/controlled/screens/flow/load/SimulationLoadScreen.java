/*
 * Runs a randomly chosen catalog map as a live traffic backdrop behind the menu sub-states it
 * registers, and decides which of those sub-states open first. onExit picks the map and submits
 * loadTask to the executor. The task loads, warms up and lights the map under a one-permit
 * semaphore, then sets loaded. update and render read the volatile flags on the game thread: after
 * loading they drive the WarmUpSimulator every frame, and once the viewport is unlocked they turn
 * on touch and the fade. isDone takes the same semaphore, so a running load finishes before the
 * backdrop is stopped.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.flow.load;

import java.util.concurrent.Semaphore;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.maps.MapCatalog;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.build.SimulationBuilder;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.LoginState;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.BugReportPanel;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MapBrowserScreen2;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.LoginScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MainMenuScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MapBrowserScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MapDetailScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.OptionsPanel;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.PreviewPanel;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.ProfilePanel;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MapPreviewScreen;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.MenuState;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.UpdatePanel;
import se.nornevan.software.trafficbuilder.controlled.screens.play.simulation.TrafficSimulation;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.game.world.Environment;
import se.nornevan.software.trafficbuilder.model.time.TimeUtils;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;

/**
 * State that manages the background simulation and menu system
 */
public class SimulationLoadScreen extends NetworkErrorScreen {

    /**
     * Started inside loadTask, and cancelled from onEnter when no load has finished.
     */
    private final SimulationBuilder mainScreen;

    /**
     * Updates and renders the backdrop traffic; update and render drive it only once loaded is
     * true.
     */
    private WarmUpSimulator menuScreen;
    private MapEntry selectedMap;

    /**
     * These flags are written on the executor thread and read in update, render and isDone, which
     * is why they are volatile.
     */
    private volatile boolean loaded;
    private volatile Throwable loadError;
    /**
     * True from onExit until the backdrop is shown, onEnter runs or isDone clears it; loadTask
     * re-reads it between steps to stop work early.
     */
    private volatile boolean simulationRunning;

    private final AsyncExecutor executor;
    /**
     * One permit shared by loadTask and isDone, so isDone blocks while a load holds it.
     */
    private final Semaphore lock = new Semaphore(1);

    public SimulationLoadScreen(GameView game, GameScreen screen, GameContext context, AsyncExecutor executor) {
        super(screen, context);
        this.executor = executor;
        this.mainScreen = new SimulationBuilder(screen, context);
        this.menuScreen = new WarmUpSimulator(screen, context);

        this.registerState(new MainMenuScreen(screen, context));
        this.registerState(new MenuState(screen, context));
        this.registerState(new PreviewPanel(screen, context));
        this.registerState(new OptionsPanel(game, screen, context, false));
        this.registerState(new UpdatePanel(screen, context));
        this.registerState(new MapBrowserScreen2(screen, context));
        this.registerState(new LoginState(screen, context));
        this.registerState(new MapBrowserScreen(screen, context));
        this.registerState(new LoginScreen(screen, context));
        this.registerState(new MapPreviewScreen(screen, context));
        this.registerState(new MapDetailScreen(screen, context));
        this.registerState(new ProfilePanel(screen, context));
        // BugReportPanel is given the GameView rather than the screen.
        this.registerState(new BugReportPanel(game, context));
    }

    private final AsyncTask<Void> loadTask = new AsyncTask<Void>() {
        @Override
        public Void call() {
            try {
                // If the flag was already cleared before the task ran, nothing is done and loaded
                // stays false.
                if (simulationRunning) {
                    lock.acquire();

                    // Detect if client has cancelled simulation
                    if (simulationRunning) {
                        IdGenerator.loadEntry(game, selectedMap);
                        SimulationLoadScreen.this.mainScreen.start();
                    }

                    // Runs whether or not the load was cancelled in the meantime.
                    game.setMode(GameMode.SIMULATOR);

                    // Detect if client has cancelled simulation
                    if (simulationRunning) {
                        SimulationLoadScreen.this.game.getEnvironment().setWeather(Environment.Weather.CLEAR);
                        SimulationLoadScreen.this.mainScreen.reset();

                        // Clear cars
                        game.getVehicles().clear();
                        // Spawning is switched off on the simulator before runWarmUp places its
                        // own vehicles.
                        menuScreen.setSpawningEnabled(false);
                        menuScreen.runWarmUp();
                    }

                    // Also applied after a cancelled load, fixing the backdrop at
                    // TimeUtils.toTime(4, 0) with clear summer weather.
                    SimulationLoadScreen.this.game.getEnvironment().apply(
                            TimeUtils.toTime(4, 0),
                            true,
                            Environment.Weather.CLEAR,
                            Environment.Season.SUMMER
                    );
                    // loaded is set before the permit is released, so a waiting isDone sees a
                    // finished load.
                    loaded = true;
                    lock.release();
                }
            } catch (Throwable e) {
                // Any throwable lands here, including an interrupted acquire. render prints it
                // once and clears it, and loaded stays false.
                loadError = e;
                lock.release();
            }
            return null;
        }
    };

    @Override
    public void onEnter() {
        // Clearing the flag tells a queued or running loadTask to skip its remaining load steps.
        this.simulationRunning = false;

        this.game2.getViewport().setTouchEnabled(false);
        this.game2.getFadeOverlay().stopFade();
        // Without a finished load the SimulationBuilder is cancelled, so a half-started simulation
        // does not stay active.
        if (!this.loaded) {
            this.mainScreen.cancel();
        }
    }

    /**
     * Starts loading a random background map
     */
    @Override
    public void onExit(Object param) {
        this.simulationRunning = true;
        // The game is reset and paused before the task reads it, and the viewport is locked while
        // loading.
        this.game.reset();

        this.game.setPaused(true);
        this.game2.getViewport().setTouchEnabled(false);
        this.game2.getFadeOverlay().stopFade();
        this.game2.getViewport().setLocked(true);

        // Scales Units.random() by the catalog size and truncates toward zero: 0.5 with 4 maps
        // gives index 2. An empty catalog makes get throw IndexOutOfBoundsException.
        int index = (int) (Units.random() * MapCatalog.getInstance().getMaps().size());
        this.selectedMap = MapCatalog.getInstance().getMaps().get(index);
        // Reset before submitting, so update and render do not act on a previous load.
        this.loaded = false;
        this.loadError = null;

        this.executor.submit(this.loadTask);
        this.game2.getViewport().getWorldView().setZoom(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        
        // Needs a finished load and a viewport unlocked elsewhere. simulationRunning is cleared
        // here, so the block runs once per load.
        if (this.loaded && !this.game2.getViewport().isLocked()) {
            if (this.simulationRunning) {
                this.simulationRunning = false;
                this.menuScreen.onExit(null);
                this.menuScreen.clearSimulation();
                
                this.game2.setAutoFit(true);
                this.game2.getViewport().setTouchEnabled(true);
                this.game2.getFadeOverlay().startFade();
            }
        }
        // Unlike the block above, this runs every frame after loading, even while the viewport is
        // still locked.
        if (this.loaded) {
            this.menuScreen.update(delta);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        
        // A load error is printed once and then dropped; the backdrop is simply not rendered.
        if (this.loadError != null) {
            System.out.println(">> Failed to load background map");
            this.loadError = null;
        } else if (this.loaded) {
            this.menuScreen.render(delta);
        }
    }

    @Override
    protected void advanceState(Object param) {
        // "settings" and "welcome" arrive from MenuFlowScreen.advanceState; each opens MenuState
        // with one panel queued after it.
        if (param != null && param instanceof String && ((String) param).equals("settings")) {
            this.setSequence(new Class[] {MenuState.class, OptionsPanel.class});
        } else if (param != null && param instanceof String && ((String) param).equals("welcome")) {
            this.setSequence(new Class[] {MenuState.class, ProfilePanel.class});
        } else if (
            Accounts.getInstance().isOffline() ||
            Game.offlineMode // Skip the game update check
        ) {
            // Offline play skips the server version check and queues the profile panel directly.
            this.setSequence(new Class[] {MenuState.class, ProfilePanel.class});
        } else if (this.getCurrentState() == null) {
            // Only consulted when no sub-state is current; if serverData is null the version check
            // is skipped.
            ServerData serverData = ApiService.getInstance().getServerData();
            if (serverData != null) {
                int gameVersion = serverData.getGameVersion();
                Game.onServerContact();
                // Example: server version 12 against local code 11 queues UpdatePanel after
                // MenuState. The early return keeps super.advanceState from being called a second
                // time below.
                if (gameVersion > Game.getVersionCode()) {
                    // Server has a newer game version
                    this.setSequence(new Class[] {MenuState.class, UpdatePanel.class});
                    super.advanceState(param);
                    return;
                }
            }

            // With Game.skipStart set, UpdatePanel is still queued after MenuState even without a
            // newer version.
            if (!Game.skipStart) {
                this.setCurrent(MenuState.class);
            } else {
                this.setSequence(new Class[] {MenuState.class, UpdatePanel.class});
            }
        }
        super.advanceState(param);
    }

    @Override
    protected void sendMessage(String message, Object param) {
        // "loadmap" is consumed here and not passed to the parent; its parameter goes on to
        // MapLoadScreen.
        if (message.equals("loadmap")) {
            this.switchWith(MapLoadScreen.class, param);
        } else {
            super.sendMessage(message, param);
        }
    }

    @Override
    public boolean isDone() {
        // Only when the parent reports done does this wait on the semaphore.
        boolean done = super.isDone();
        if (done) {
            try {
                // Wait for a running background load before stopping the simulation
                lock.acquire();
                // Clearing the flag while holding the permit means a task that has not yet taken
                // it will skip the load, start and warm-up steps once it does.
                this.simulationRunning = false;
                lock.release();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // If the wait fails, the stack trace is printed and the state reports itself as
                // not done.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Simulator that renders a background menu
     */
    private static class WarmUpSimulator extends TrafficSimulation {

        public WarmUpSimulator(MapViewport viewport, GameContext context) {
            super(viewport, context);
            // Starts stopped; runWarmUp sets running only after its fast-forward.
            this.running = false;
        }

        @Override
        public void clearSimulation() {
            super.clearSimulation();
        }

        @Override
        protected void spawnItem(final VehicleClass.VehicleKind kind, final Track targetTrack) {
            super.spawnItem(kind, targetTrack);
        }

        @Override
        protected void spawnForType(final VehicleClass.VehicleKind kind, final RoadNode targetNode) {
            super.spawnForType(kind, targetNode);
        }

        /**
         * Run a sped-up warm-up simulation with vehicles spawned on random nodes
         */
        public void runWarmUp() {
            this.running = false;

            // Simulate a number of vehicles
            for (int i = 0; i < this.game.getNodes().size(); ++i) {
                // Each node gets its own Units.random() draw; a draw above 0.6 spawns one
                // normal-traffic vehicle there.
                if (Units.random() > 0.6f) {
                    RoadNode node = this.game.getNodes().get(i);
                    this.spawnForType(VehicleClass.VehicleKind.NORMAL_TRAFFIC, node);
                }
            }
            // Clear nodes so that no more vehicles spawn
            for (int i = 0; i < this.game.getNodes().size(); ++i) {
                // Turning off setSpawnAll on every node keeps the warm-up population fixed.
                this.game.getNodes().get(i).setSpawnAll(false);
            }

            // Speed up simulation and initialize
            this.gameSpeed = 3;
            // Runs 40 updates of 1/30 s each, about 1.33 s of step time, at gameSpeed 3, then puts
            // the speed back to 1.
            for (int i = 0; i < 40; ++i) {
                this.update(1 / 30f);
            }
            this.gameSpeed = 1;

            this.running = true;
        }
    }
}
