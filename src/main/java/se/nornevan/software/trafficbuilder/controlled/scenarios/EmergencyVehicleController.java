/*
 * Spawns one emergency vehicle with sirens at a random traffic-controller node and waits until its
 * slot no longer reports it loaded. restart gathers every TrafficLaneActualController node, and
 * activate enters state 1 if there are any. update then tries one random node per call until a
 * service-vehicle cursor is found, spawns the car there and holds it in the slot. State 2 returns
 * to IDLE once the slot is unloaded, and IDLE is the only state in which the event reports itself
 * timed.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.lane.SignalingVehicle;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;

public class EmergencyVehicleController extends DelayedEvent {
    /**
     * Counts failed cursor lookups in state 1 and is reset on entering that state.
     */
    private int idleTicks;

    /**
     * Starts at 10, the value of IDLE.
     */
    private int state = 10;

    private final OccupancySlot loadedVehicles = new OccupancySlot();

    private final List<TrafficLaneActualController> candidates = new ArrayList<TrafficLaneActualController>();

    private final GameContext world;

    public EmergencyVehicleController(float x, float y, GameContext world) {
        super(x, y);
        this.world = world;
    }

    @Override
    public void restart() {
        super.restart();

        candidates.clear();
        for (int i = 0; i < world.getRoadNodes().size(); i++) {
            RoadNode iNode = (RoadNode) world.getRoadNodes().get(i);
            if (iNode instanceof TrafficLaneActualController) {
                candidates.add((TrafficLaneActualController) iNode);
            }
        }
    }

    /**
     * Clears the candidates until the next restart refills them.
     */
    @Override
    public void enter() {
        candidates.clear();
    }

    @Override
    public void activate() {
        super.activate();
        if (candidates.isEmpty()) {
            setState(IDLE);
        } else {
            setState(1);
        }
    }

    @Override
    public void update(float delta) {
        switch (state) {
            case 1:
                RoadNode start = Units.pick(candidates);
                // Each node without a service-vehicle cursor costs one attempt, and after 11
                // failures in a row the event gives up and goes IDLE.
                Track track = world.getRoadNetwork().findCursor(VehicleClass.VehicleKind.SERVICE_VEHICLES, start);
                if (track != null) {
                    SignalingVehicle car = (SignalingVehicle) world.getVehicleSpawner().spawn(VehicleClass.VehicleKind.EMERGENCY_VEHICLE, track);
                    car.setFlashing(true);

                    world.attachVehicle(car, start);

                    loadedVehicles.set(car, true);

                    setState(2);
                } else {
                    idleTicks++;
                    if (idleTicks > 10) {
                        setState(IDLE);
                    }
                }
                break;


            case 2:
                // Leaves state 2 only once the slot no longer reports the car as loaded.
                if (!loadedVehicles.isValid()) {
                    setState(IDLE);
                }
                break;
        }
    }

    /**
     * Only state 1 needs setup: clearing the failure count so every attempt starts with a fresh
     * budget of retries.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 1:
                idleTicks = 0;
                break;
        }
    }

    @Override
    public boolean isTimed() {
        return state == IDLE;
    }

    @Override
    public void exit() {
        setState(IDLE);
    }

    private static final int IDLE = 10;

    /**
     * Runs only while Settings2.ICON_1 is enabled; otherwise super.advance is skipped.
     */
    @Override
    public boolean advance(float dt) {
        return Settings2.ICON_1.isVisible() && super.advance(dt);
    }

}
