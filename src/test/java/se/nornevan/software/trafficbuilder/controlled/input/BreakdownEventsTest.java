package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.controlled.config.scenario.ScenarioSettings;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneController;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

/** The breakdowns on the simulator's third level: two lanes side by side whose nodes carry street lamps, and a road that forks into two lanes side by side, one with a light. */
@RunWith(RobolectricTestRunner.class)
public class BreakdownEventsTest {

    @After
    public void waitForEventsAgain() {
        DelayedEvent.instantMode = false;
        ScenarioSettings.roadwork.setEnabled(true);
        Settings2.ICON_5.setVisible(true);
        Settings2.ICON_6.setVisible(true);
    }

    @Test
    public void aLampAndALightAreRepairedAndRoadworksRunToTheirEnd() throws Exception {
        Player player = Player.menu();
        // One breakdown runs at a time: first the lamp's, on the two lanes at y 0 and 40 (the
        // others are left out).
        player.playEvents(3, () -> {
            Settings2.ICON_6.setVisible(false);
            ScenarioSettings.roadwork.setEnabled(false);
        });
        GameContext context = player.context();
        RoadNode light = light(context);
        player.fastest();

        // A lamp flickers and goes dark; no other lamp breaks after it. A repair vehicle drives to
        // it, the length of its lane when the lamp stands at the far end, and the lamp is lit again.
        player.until(() -> darkLamp(context) != null);
        TrafficLaneController lamp = darkLamp(context);
        Settings2.ICON_5.setVisible(false);
        Vehicle lampRepair = driving(player, context, VehicleKind.REPAIR_VEHICLE);
        awhile(player, () -> !lamp.isLampForcedOff() && !context.getVehicles().contains(lampRepair));

        // The light of the forked road at y 400 breaks (it stops nobody), a repair vehicle drives
        // to it and it is mended.
        Settings2.ICON_6.setVisible(true);
        player.until(() -> light.getLight().isDisabled());
        driving(player, context, VehicleKind.REPAIR_VEHICLE);
        player.until(() -> !light.getLight().isDisabled());

        // Roadworks narrow a lane of that road, and traffic passes.
        Settings2.ICON_6.setVisible(false);
        ScenarioSettings.roadwork.setEnabled(true);
        player.until(() -> narrowed(context));
        Map<Vehicle, Float> from = new HashMap<>();
        player.until(() -> {
            for (Vehicle vehicle : context.getVehicles()) {
                from.putIfAbsent(vehicle, vehicle.getX());
                if (vehicle.getY() > 200 && vehicle.getType() != VehicleKind.ASPHALT_TRUCK
                        && vehicle.getX() > from.get(vehicle) + 100) {
                    return narrowed(context);
                }
            }
            return false;
        });

        // The light of the forked road is switched to green, so its lane drains too. The truck
        // stands at the closed lane while a worker walks out along it, paves the lane up to its
        // end, the worker walks back and the lane is widened again; the roadworks end, so a lamp
        // can break again.
        player.start.tap("Traffic light");
        player.touchMap(light.x, light.y);
        assertTrue(light.getLight().isOpen());
        driving(player, context, VehicleKind.PEDESTRAIN);
        Vehicle truck = Player.vehicle(context, VehicleKind.ASPHALT_TRUCK);
        awhile(player, () -> truck.getX() > 900);
        awhile(player, () -> !narrowed(context));
        Settings2.ICON_5.setVisible(true);
        player.until(() -> darkLamp(context) != null);
    }

    /** Waits as until does, for at most 8000 frames. */
    private static void awhile(Player player, BooleanSupplier condition) {
        for (int i = 0; i < 7000 && !condition.getAsBoolean(); i++) {
            player.start.frames(1);
        }
        player.until(condition);
    }

    /** Waits for a vehicle of the kind, and until it has driven 50 on. */
    private static Vehicle driving(Player player, GameContext context, VehicleKind kind) {
        player.until(() -> Player.vehicle(context, kind) != null);
        Vehicle found = Player.vehicle(context, kind);
        float x = found.getX();
        player.until(() -> found.getX() > x + 50);
        return found;
    }

    /** The light of the forked road. */
    private static RoadNode light(GameContext context) {
        for (RoadNode node : context.getTrafficLightNodes()) {
            if (node.y > 200) {
                return node.getSimulationNode();
            }
        }
        return null;
    }

    /** Whether a lane of the forked road is narrowed by roadworks. */
    private static boolean narrowed(GameContext context) {
        for (RoadElement road : context.getRoadNetwork().getElements()) {
            if (road.getFirstNode().y > 200 && road.getWidth() < 36) {
                return true;
            }
        }
        return false;
    }

    private static TrafficLaneController darkLamp(GameContext context) {
        for (RoadNode node : context.getNodes()) {
            if (node instanceof TrafficLaneController && ((TrafficLaneController) node).isLampForcedOff()) {
                return (TrafficLaneController) node;
            }
        }
        return null;
    }
}
