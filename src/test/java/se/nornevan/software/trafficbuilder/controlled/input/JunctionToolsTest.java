package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadside.LightGroup;

/** The tools of the control bar on the junction of the first Downtown level, and the simulator's menus. */
@RunWith(RobolectricTestRunner.class)
public class JunctionToolsTest {

    @Test
    public void theToolsSwitchALightStopAVehicleShowItsSpeedSetAPriorityAndPlaceALightGroupAndTheSimulatorSetsTimeAndTraffic() throws Exception {
        Player player = Player.menu();
        Game.getInstance().setHintsEnabled(false);
        player.level("Play", "Downtown", 1);
        player.start.tap("Play", 2);
        player.shown("Traffic light");
        GameContext context = player.context();
        RoadNode eastWest = light(context, -40, 0);
        RoadNode northSouth = light(context, 0, -40);

        // The light tool switches the east-west light to green: that traffic drives through the
        // junction, the north-south traffic waits at its red light.
        assertFalse(eastWest.getLight().isOpen());
        player.start.tap("Traffic light");
        player.touchMap(-40, 0);
        assertTrue(eastWest.getLight().isOpen());
        assertFalse(northSouth.getLight().isOpen());
        player.fastest();
        player.until(() -> approaching(context) != null && passed(context));
        for (Vehicle vehicle : context.getVehicles()) {
            assertFalse(Math.abs(vehicle.getX()) < 1 && vehicle.getY() > -40);
        }

        // At normal speed, with the stop tool (the light tool's panel gone from over the speed
        // buttons), a touched vehicle stops and stays until it is touched again.
        player.start.tap("Stop");
        player.start.frames(15);
        player.touch(ToolbarPanel.class, 3 / 8f);
        player.until(() -> approaching(context) != null);
        Vehicle vehicle = approaching(context);
        player.touchMap(vehicle.getX(), vehicle.getY());
        assertTrue(vehicle.isWaiting());
        player.until(() -> vehicle.getSpeed() == 0);
        float x = vehicle.getX();
        player.start.frames(20);
        assertEquals(x, vehicle.getX(), 0);
        player.touchMap(vehicle.getX(), vehicle.getY());
        player.until(() -> vehicle.getX() > x + 10);

        // Info shows a touched vehicle's speedometer.
        player.start.tap("Info");
        player.until(() -> approaching(context) != null);
        Vehicle shown = approaching(context);
        player.touchMap(shown.getX(), shown.getY());
        player.shown("SpeedometerPanel");

        // Priority: the junction's approach takes a stop sign.
        player.start.tap("Priority");
        player.touchMap(-40, 0);
        player.shown("PriorityEditPanel");
        player.start.tap("Stop sign");
        assertTrue(eastWest.isUserStop());

        // The light tool's light group button places a light group where the map is touched.
        int overlays = context.getOverlays().size();
        player.start.tap("Traffic light");
        player.start.tap("Light\ngroup");
        player.touchMap(-100, 60);
        assertEquals(overlays + 1, context.getOverlays().size());
        assertTrue(context.getOverlays().get(overlays) instanceof LightGroup);

        // The simulator's time window moves the clock on; its traffic menu scales the traffic.
        player = Player.menu();
        player.level("Simulator", "Simulator", 1);
        player.start.tap("Play");
        player.shown("Traffic light");
        GameContext simulator = player.context();
        player.tap("Time", "TimeMenu");
        player.start.tap("+");
        assertTrue(simulator.getSimulationClock().getPlayTime() > 0);
        player.start.step("back");
        player.tap("Traffic", "TrafficScaleMenu");
        player.start.tap("+");
        assertTrue(simulator.getTrafficScale() > 1);
    }

    private static RoadNode light(GameContext context, float x, float y) {
        for (RoadNode node : context.getTrafficLightNodes()) {
            if (node.x == x && node.y == y) {
                return node;
            }
        }
        throw new AssertionError("no light at " + x + ", " + y);
    }

    /**
     * An east-west vehicle driving to the junction, well before it and clear of where vehicles
     * appear (x -530): the next one may appear on top of one stopped there.
     */
    private static Vehicle approaching(GameContext context) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (Math.abs(vehicle.getY()) < 1 && vehicle.getX() < -100 && vehicle.getX() > -450 && !vehicle.isWaiting()) {
                return vehicle;
            }
        }
        return null;
    }

    private static boolean passed(GameContext context) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (vehicle.getX() > 100) {
                return true;
            }
        }
        return false;
    }
}
