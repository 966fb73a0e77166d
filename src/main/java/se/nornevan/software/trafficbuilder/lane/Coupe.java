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
	public Coupe(VehicleClass.VehicleKind spec, TileInfo tile, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, tile, c, spawnLane);
	}
}
