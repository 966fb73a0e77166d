/*
 * Builds a vehicle on the car3 tile that carries a three-entry PedestrianPaths animator. The
 * constructor registers three segments, all tied to this vehicle and its front position.
 * updatePaths passes the animator's result straight through. applyLighting updates the animator
 * with the draw batch after the base lighting pass, so its output lands on top of the lit vehicle.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.pedestrian.paths.PedestrianPaths;
import se.nornevan.software.trafficbuilder.pedestrian.paths.VehicleNode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Vehicle with three path animations.
 */
public class Car3 extends StoppableVehicle implements VehicleNode
{
    private final PedestrianPaths animator;

    public Car3(VehicleClass.VehicleKind spec, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, Assets.getInstance().car3Tile, c, spawnLane);
        // Capacity 3 matches the indexes 0 to 2 passed to setSegment below.
        animator = new PedestrianPaths(3);

        animator.setSegment(0, 83, 6, this, getFrontPosition());
        animator.setSegment(1, 50, 6, this, getFrontPosition());
        animator.setSegment(2,  9, 6, this, getFrontPosition());
    }
    
    @Override
    public RoadNode[] updatePaths(boolean restart)
    {
        return animator.updatePaths(restart);
    }
    
    @Override
    public void applyLighting(int slot, DrawContext dc)
    {
        super.applyLighting(slot, dc);
        animator.drawDebug(dc.getBatch(), 1, dc);
    }
}
