package se.nornevan.software.trafficbuilder.controlled.input;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneController;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

/** The breakdowns on the simulator's third level, two lanes side by side whose nodes carry street lamps. */
@RunWith(RobolectricTestRunner.class)
public class BreakdownEventsTest {

    @After
    public void waitForEventsAgain() {
        DelayedEvent.instantMode = false;
    }

    @Test
    public void aStreetLampGoesDark() throws Exception {
        Player player = Player.menu();
        Game.getInstance().setHintsEnabled(false);
        // Every event is due at once instead of after its random delay.
        DelayedEvent.instantMode = true;
        player.level("Simulator", "Simulator", 3);
        player.start.tap("Play");
        player.shown("Traffic light");
        GameContext context = player.context();
        player.fastest();

        // A lamp flickers and goes dark: its glow is switched off.
        player.until(() -> darkLamp(context) != null);
        TrafficLaneController lamp = darkLamp(context);

        // A repair vehicle drives to it, and the lamp is lit again.
        player.until(() -> vehicle(context, VehicleKind.REPAIR_VEHICLE) != null);
        Vehicle repair = vehicle(context, VehicleKind.REPAIR_VEHICLE);
        float x = repair.getX();
        player.until(() -> repair.getX() > x + 50);
        player.until(() -> !lamp.isLampForcedOff());
        // It drives on and leaves the map.
        player.until(() -> !context.getVehicles().contains(repair));
    }

    private static Vehicle vehicle(GameContext context, VehicleKind kind) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (vehicle.getType() == kind) {
                return vehicle;
            }
        }
        return null;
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
