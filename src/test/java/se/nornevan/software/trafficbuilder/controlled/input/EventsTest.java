package se.nornevan.software.trafficbuilder.controlled.input;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.controlled.config.scenario.ScenarioSettings;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.roadside.FireEffect;
import se.nornevan.software.trafficbuilder.roadside.ParticleEffect;
import se.nornevan.software.trafficbuilder.roadside.WaterPuddle;

/** The random events on the simulator's fourth level, which has a sidewalk, a tram line and a building. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @After
    public void waitForEventsAgain() {
        DelayedEvent.instantMode = false;
        ScenarioSettings.taxiDropOff.setEnabled(true);
        Settings2.ICON_3.setVisible(true);
        Settings2.ICON_8.setVisible(true);
        ScenarioSettings.roadwork.setEnabled(true);
        Settings2.ICON_5.setVisible(true);
        Settings2.ICON_6.setVisible(true);
    }

    @Test
    public void anEmergencyVehicleATramSweeperAndABurstHydrantChangeTheWorld() throws Exception {
        Player player = Player.menu();
        // The taxi drop-off and the other events that hold road nodes are left out: they hold the
        // nodes and lanes that the hydrant's spray needs.
        player.playEvents(4, () -> {
            ScenarioSettings.taxiDropOff.setEnabled(false);
            leaveOutNodeHolders();
        });
        GameContext context = player.context();
        player.fastest();

        // An emergency vehicle with flashing lights drives along the road.
        player.until(() -> Player.vehicle(context, null) != null);
        Vehicle emergency = Player.vehicle(context, null);
        float x = emergency.getX();
        player.until(() -> emergency.getX() > x + 50);

        // The tram sweeper drives along the tram line, the other way.
        player.until(() -> Player.vehicle(context, VehicleKind.TRAM_TRAIL_SWEAPER) != null);
        Vehicle sweeper = Player.vehicle(context, VehicleKind.TRAM_TRAIL_SWEAPER);
        float from = sweeper.getX();
        player.until(() -> sweeper.getX() < from - 50);

        // A hydrant beside the road bursts: its water spray is on the road.
        player.until(() -> has(context, WaterPuddle.class) && has(context, ParticleEffect.class));
    }

    @Test
    public void aTaxiStandsWhileItsPassengersGetOutThenDrivesOn() throws Exception {
        Player player = Player.menu();
        // The other events that hold road nodes are left out, and the taxi waits until the
        // roads that cars are routed over are counted.
        player.playEvents(4, () -> {
            ScenarioSettings.taxiDropOff.setEnabled(false);
            leaveOutNodeHolders();
        });
        GameContext context = player.context();
        int routed = routed(context);
        ScenarioSettings.taxiDropOff.setEnabled(true);
        player.fastest();

        // A taxi pulls over: it stands while its passengers walk off to the sidewalk, then drives
        // on past the drop-off (its brake lights come on there).
        player.until(() -> Player.vehicle(context, VehicleKind.PEDESTRAIN) != null);
        player.until(() -> braking(context) != null);
        Vehicle taxi = braking(context);
        float from = taxi.getX();
        player.until(() -> taxi.getX() > from + 50 || taxi.isFinished());
        // A drop-off closes the roads it stands on to other cars, and opens them again once the
        // taxi has left.
        player.until(() -> routed(context) < routed);
        player.until(() -> routed(context) >= routed);
    }

    @Test
    public void aBrokenDownCarDrivesOffATowTruckTakesTheNextAwayAndAFireEngineSpraysTheBurningBuilding() throws Exception {
        Player player = Player.menu();
        // The taxi, street lamp, traffic light and roadworks are left out, and the fire until the
        // end: so the tow truck's breakdown is the only one due once the breakdown without it ends.
        player.playEvents(4, () -> {
            ScenarioSettings.taxiDropOff.setEnabled(false);
            ScenarioSettings.roadwork.setEnabled(false);
            Settings2.ICON_5.setVisible(false);
            Settings2.ICON_6.setVisible(false);
            Settings2.ICON_8.setVisible(false);
        });
        GameContext context = player.context();
        player.fastest();

        // A car breaks down beside the road, out of the traffic; then it drives off.
        player.until(() -> broken(context) != null);
        Vehicle broken = broken(context);
        float x = broken.getX();
        player.until(() -> broken.isEnabled() && broken.getX() > x + 50 || broken.isFinished());

        // The next broken-down car gets a tow truck: it drives past the traffic up to the car, takes
        // it in tow off the map's vehicles and leaves the map with it. A tow truck that is already
        // pulling its car, which then counts as driving again, or leaving with it is let go first.
        player.until(() -> Player.vehicle(context, VehicleKind.TOW_TRUCK) == null);
        player.until(() -> Player.vehicle(context, VehicleKind.TOW_TRUCK) != null);
        Vehicle tow = Player.vehicle(context, VehicleKind.TOW_TRUCK);
        Vehicle car = broken(context);
        player.until(() -> tow.getX() > car.getX());
        player.until(() -> !context.getVehicles().contains(car));
        float from = car.getX();
        player.until(() -> tow.isRemoved() && car.getX() > from + 50);
        Settings2.ICON_3.setVisible(false);

        // A building catches fire; a fire engine drives to it, stands there and sprays water.
        Settings2.ICON_8.setVisible(true);
        player.until(() -> {
            Settings2.ICON_3.setVisible(false);
            boolean spraying = false;
            for (Vehicle vehicle : context.getVehicles()) {
                for (OverlayBase overlay : context.getOverlays()) {
                    spraying |= vehicle.getType() == VehicleKind.FIRE_ENGINE && vehicle.getSpeed() == 0
                            && overlay instanceof ParticleEffect && overlay.dst(vehicle.getFrontPosition()) < 10;
                }
            }
            return spraying && has(context, FireEffect.class);
        });
    }

    /** Leaves out the events that hold road nodes: the tow truck, the fire, the street lamp, the traffic light and the roadworks. */
    private static void leaveOutNodeHolders() {
        Settings2.ICON_3.setVisible(false);
        Settings2.ICON_8.setVisible(false);
        Settings2.ICON_5.setVisible(false);
        Settings2.ICON_6.setVisible(false);
        ScenarioSettings.roadwork.setEnabled(false);
    }

    /** A car that a breakdown took out of the traffic. */
    private static Vehicle broken(GameContext context) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (vehicle.getType() == VehicleKind.CAR && !vehicle.isEnabled()) {
                return vehicle;
            }
        }
        return null;
    }

    /** A vehicle whose brake lights a scenario switched on. */
    private static Vehicle braking(GameContext context) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (vehicle.isBraking()) {
                return vehicle;
            }
        }
        return null;
    }

    /** The roads over which cars are routed to some exit. */
    private static int routed(GameContext context) {
        int routed = 0;
        for (RoadElement road : context.getRoadNetwork().getElements()) {
            for (int exit = 0; exit < context.getExitNodes().size(); exit++) {
                if (road.getRules() != null && road.getRules().weightFor(exit, VehicleKind.CAR) > 0) {
                    routed++;
                    break;
                }
            }
        }
        return routed;
    }

    private static boolean has(GameContext context, Class<? extends OverlayBase> type) {
        for (OverlayBase overlay : context.getOverlays()) {
            if (type.isInstance(overlay)) {
                return true;
            }
        }
        return false;
    }
}
