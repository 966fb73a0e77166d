/*
 * A plain SignalingVehicle built from whatever tile the caller supplies; all flashing and passage
 * behavior comes from the parent class.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class Coupe extends SignalingVehicle
{
	/** How far, in tile units, the body moves sideways for each tile level above the first. */
	private static final float WIDTH_FACTOR = 1f;

	public static float getWidthFactor()
	{
		return WIDTH_FACTOR;
	}

	public Coupe(VehicleClass.VehicleKind spec, TileInfo tile, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, tile, c, spawnLane);
	}
}
