/*
 * The road-work truck that the roadwork scene brings to a closed stretch. It drives and draws like
 * any Car; as a ProximityVehicle it counts as working while it is still on its route and crawls or
 * stands at the work site, which is when its machine noise is heard.
 */
package se.nornevan.software.trafficbuilder.engine.roadelement.vehicles;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.lane.Car;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;
import se.nornevan.software.trafficbuilder.world.traffic.vehicles.ProximityVehicle;

public class AsphaltTruck extends Car implements ProximityVehicle {

    /**
     * At or below this speed the truck is paving rather than travelling.
     */
    private static final float WORK_SPEED = (float) Units.toInternal(10.0);

    public AsphaltTruck(VehicleKind kind, TileInfo tile, RenderContext context, SpawnLane lane) {
        super(kind, tile, context, lane);
    }

    @Override
    public boolean isWorking() {
        // A truck that was never started has no route yet, and a finished (crashed) one is silent.
        return getRoute() != null && isActive() && !isFinished() && !isAtEndOfRoute()
                && getSpeed() <= WORK_SPEED;
    }
}
