/*
 * A SignalingVehicle fixed to the taxi tile. Unlike Coupe, the caller cannot choose the tile, and
 * all flashing logic is inherited.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Taxi extends SignalingVehicle
{
	public Taxi(VehicleClass.VehicleKind spec, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, Assets.getInstance().taxiTile, c, spawnLane);
	}
}
