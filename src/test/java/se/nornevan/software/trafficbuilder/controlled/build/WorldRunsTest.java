/*
 * Builds small maps straight into a GameContext, prepares them with SimulationBuilder and steps a
 * TrafficSimulation subclass at 30 updates and renders per simulated second, then checks spawning,
 * red lights, signal phases, event layers and scoring. Before each test the host is started and
 * every traffic layer hidden, so only what a test turns on adds vehicles; after it, DelayedEvent's
 * instant mode is switched off and a new Settings2 is constructed. Each test adds roads with
 * road(), calls build() once per layout, and then run() or its own frame loop.
 */
package se.nornevan.software.trafficbuilder.controlled.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.MenuState;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurvesTest;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.screens.play.simulation.TrafficSimulation;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.host.GdxHost;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.screen.GameScreen;

/** Maps built by SimulationBuilder and stepped the way the play screens step them. */
@RunWith(RobolectricTestRunner.class)
public class WorldRunsTest {

    /**
     * JUnit makes a new instance for each test, so each test starts from an empty context.
     */
    private final GameContext context = new GameContext();
    /**
     * Set by build(); every step in run() needs it.
     */
    private World world;

    /** The play screens' world step; counts the vehicles it takes off at their exits. */
    static class World extends TrafficSimulation {
        /**
         * Counts each vehicle the simulation destroys, which in these maps is one reaching the
         * exit.
         */
        int arrivals;

        World(GameScreen screen, GameContext context) {
            super(screen, context);
        }

        @Override
        protected void onVehicleDestroyed(Vehicle vehicle) {
            arrivals++;
        }
    }

    @Before
    public void startTheEngine() {
        GdxHost.start();
        for (Settings2.TrafficLayer layer : Settings2.ICON_TYPES) {
            layer.setVisible(false);
        }
    }

    @After
    public void putTheEventsBack() {
        DelayedEvent.instantMode = false;
        new Settings2();
    }

    /** A traffic lane on the map through the points; its middle nodes are junctions with a light. */
    private ColorModel road(float... points) {
        // Every node of the road also goes into the context, where the builder looks for them.
        ColorModel road = (ColorModel) RoadCurvesTest.road(points);
        for (int i = 0; i < road.getNodeCount(); i++) {
            context.getNodes().add(road.getNode(i));
        }
        // Only inner nodes become junctions with a light; for three points that is node 1 alone.
        for (int i = 1; i < road.getNodeCount() - 1; i++) {
            road.getNode(i).setMajorNode(true);
            road.getNode(i).setLightEnabled(true);
        }
        context.getRoadElements().add(road);
        return road;
    }

    private void build() {
        // As the program does before a map is played.
        context.reset();
        GameScreen screen = new GameScreen(context);
        // The builder prepares the context before the world is made on the same screen and
        // context.
        new SimulationBuilder(screen, context).start();
        world = new World(screen, context);
        world.onStart();
    }

    /**
     * Thirty fixed steps of 1/30 s per second, so run(25) makes 750 updates and renders.
     */
    private void run(float seconds) {
        for (int i = 0; i < seconds * 30; i++) {
            world.update(1 / 30f);
            world.render(1 / 30f);
        }
    }

    @Test
    public void vehiclesEnterStopAtRedAndLeaveAtTheExit() throws Throwable {
        ColorModel road = road(0, 0, 200, 0, 400, 0);
        // Spawning is set up as the flow editor does it.
        road.getFirstNode().setSpawnAll(false);
        // The map is saved and read back the way the program stores maps.
        MapFile file = IdGenerator.createMapFile();
        IdGenerator.save(context, file, false);
        IdGenerator.loadEntry(context, file);
        // Read back from the context so the toggle below reaches the loaded node.
        road = context.getRoadElements().get(0);
        build();

        run(25);
        assertTrue(context.getVehicles().size() >= 2);
        for (Vehicle vehicle : context.getVehicles()) {
            // With the light at x 200 not yet toggled, every vehicle waits before it.
            assertTrue(vehicle.getX() < 200);
        }
        assertEquals(0, world.arrivals);

        // Toggling the middle light lets the queued vehicles reach the exit at x 400.
        road.getNode(1).getLight().toggle();
        run(15);
        assertTrue(world.arrivals >= 2);
    }

    @Test
    public void everyKindSpawnsAVehicleOnItsRoute() {
        ColorModel road = road(0, 0, 200, 0, 400, 0);
        for (VehicleKind kind : VehicleKind.values()) {
            road.setLaneEnabled(kind, true);
        }
        build();

        RoadNode entry = context.getEntryNodes().get(0);
        for (VehicleKind kind : VehicleKind.values()) {
            // Service vehicles are resolved into a taxi or an emergency vehicle by the play screen.
            if (kind != VehicleKind.SERVICE_VEHICLES) {
                // Each kind spawns from the first entry node on a route found for that kind.
                assertNotNull(kind.name(), context.getVehicleSpawner().spawn(kind, context.getRoadNetwork().findCursor(kind, entry)));
            }
        }
    }

    @Test
    public void aSignalProgramSwitchesItsLightsPhaseByPhase() {
        // Two parallel roads 100 apart, each with one light at its middle node.
        RoadNode a = road(0, 0, 100, 0, 200, 0).getNode(1);
        RoadNode b = road(0, 100, 100, 100, 200, 100).getNode(1);
        ControlProgram program = new ControlProgram(LightType.LIGHT_PHASER);
        for (RoadNode light : new RoadNode[] {a, b}) {
            ControlProgram.Phase phase = new ControlProgram.Phase();
            // Two seconds per phase, each phase opening only its own light.
            phase.setDuration(2);
            phase.getLinks().add(light);
            program.getPhases().add(phase);
        }
        context.addOverlay(program);
        build();

        List<String> seen = new ArrayList<>();
        // Seven seconds of frames, recording only the changes of which lights are open.
        for (int i = 0; i < 7 * 30; i++) {
            String open = (a.getLight().isOpen() ? "a" : "") + (b.getLight().isOpen() ? "b" : "");
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(open)) {
                seen.add(open);
            }
            world.update(1 / 30f);
            world.render(1 / 30f);
        }
        // Both start closed, then with 2 s phases: a from 0 to 2, b to 4, a to 6, b to 7.
        assertEquals(List.of("", "a", "b", "a", "b"), seen);
    }

    @Test
    public void anEventLayerStartsItsScenarioOnlyWhenTurnedOn() {
        road(0, 0, 200, 0, 400, 0);
        // Delayed events fire at once, so one second is enough to see a scenario start.
        DelayedEvent.instantMode = true;
        Game.eventsEnabled = true;
        build();
        run(1);
        // With every layer hidden, no vehicle appears in that second.
        assertEquals(0, context.getVehicles().size());

        // The emergency vehicle layer: its scenario sends one in.
        Settings2.ICON_1.setVisible(true);
        // Rebuilt so the newly visible layer is picked up.
        build();
        run(1);
        assertEquals(1, context.getVehicles().size());
    }

    @Test
    public void theReachGoalModeScoresEachArrival() {
        // A single lane with no light, as road() gives light only to inner nodes.
        road(0, 0, 400, 0).getFirstNode().setSpawnAll(false);
        LevelEntry level = MapRepository.getInstance().getDowntown().getLevels()[0];
        context.setMapEntry(level);
        context.reset();
        DebugScreen board = new DebugScreen(context);
        // The debug screen's world view is emptied before the builder fills it.
        board.getWorldView2().clearAll();
        new SimulationBuilder(board, context).start();
        MenuState play = new MenuState(board, context);
        // No tutorial: its message pauses the game.
        Game.getInstance().setHintsEnabled(false);
        play.onExit(null);
        play.onStart();
        // Hints are turned back on so later tests see them as usual.
        Game.getInstance().setHintsEnabled(true);

        // Forty seconds of play at 30 steps each.
        for (int i = 0; i < 40 * 30; i++) {
            play.update(1 / 30f);
            play.render(1 / 30f);
        }
        // Each vehicle through earns the arrival reward, a share of the level's target score.
        assertTrue(context.getScore().getTotal() >= 2 * Math.round(Game.arrivalRewardRatio * level.getTargetScore()));
    }
}
