/*
 * Sends one sweeper vehicle out from a randomly chosen controller node and finishes once that
 * vehicle is gone. prepare collects every TrafficLaneActualController among the world's road
 * nodes, and activate enters state 1, or 10 if there are none. In state 1 update tries one random
 * node per call and spawns the sweeper once a tram cursor is found there; state 2 then waits until
 * the held sweeper is no longer valid. State 10 is both the starting and the finished state.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.config.scenario.ScenarioSettings;
import se.nornevan.software.trafficbuilder.controlled.scenarios.ScenarioBase;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.lane.SparkChain;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;

public class TramSweeperScenario extends ScenarioBase {

    /**
     * Failed picks in state 1, zeroed on entering it; the scenario gives up when this exceeds 10,
     * that is on the eleventh failure.
     */
    private int attempts;
    private final GameContext world;

    private int state = 10;
    private final OccupancySlot sweeperHolder = new OccupancySlot();
    /**
     * Every controller node found by the last prepare; reset empties it.
     */
    private final List<TrafficLaneActualController> trams = new ArrayList<>();

    public TramSweeperScenario(final float chance,
                               final float familyFriendliness,
                               final GameContext world) {
        super(chance, familyFriendliness);
        this.world = world;
    }

    @Override
    public void prepare() {
        super.prepare();

        trams.clear();
        for (int i = 0; i < world.getRoadNodes().size(); i++) {
            final RoadNode node = world.getRoadNodes().get(i);
            if (node instanceof TrafficLaneActualController) {
                trams.add((TrafficLaneActualController) node);
            }
        }
    }

    @Override
    public void reset() {
        trams.clear();
    }

    @Override
    public void activate() {
        super.activate();

        if (trams.isEmpty()) {
            setState(10);
        } else {
            setState(1);
        }
    }

    @Override
    public void update(final float delta) {
        switch (state) {
            case 1: /* Find a Tram */
                // Each try draws from the whole list, so a node that already failed can be picked
                // again.
                final RoadNode node = Units.pick(trams);

                final Track track = world.getRoadNetwork().findCursor(VehicleKind.TRAM, node);
                if (track != null) {
                    // The spawned vehicle is cast to SparkChain, attached at the picked node and
                    // held so state 2 can watch it.
                    final SparkChain sweeper = (SparkChain) world.getVehicleSpawner().spawn(VehicleKind.TRAM_TRAIL_SWEAPER, track);
                    world.attachVehicle(sweeper, node);
                    sweeperHolder.set(sweeper, true);
                    setState(2);
                } else {
                    attempts++;
                    if (attempts > 10) {
                        setState(10);
                    }
                }
                break;

            case 2: /* Did we reach destination yet? */
                // The scenario ends once the holder reports the sweeper invalid; nothing else is
                // cleaned up.
                if (!sweeperHolder.isValid()) {
                    setState(10);
                }
                break;
        }
    }

    private void setState(final int newState) {
        state = newState;
        switch (state) {
            case 1: /* Finding a suitable tram */
                attempts = 0;
                break;
        }
    }

    @Override
    public boolean isFinished() {
        return state == 10;
    }

    @Override
    public void cancel() {
        setState(10);
    }

    @Override
    public boolean canRun(final float delta) {
        // The tram sweeper setting is checked first, and the base checks run only when it is
        // enabled.
        return ScenarioSettings.tramSweeper.isEnabled() && super.canRun(delta);
    }
}
