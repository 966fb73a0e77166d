/*
 * A Car2 with a setSirenOn switch that drives the inherited light directly. Unlike
 * SignalingVehicle, it keeps no flag and does not change how passage is decided.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class Ambulance extends Car2
{
	public Ambulance(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, vehicle, c, spawnLane);
	}
	
	/**
	 * Switches the vehicle's light on or off.
	 */
	public void setSirenOn(boolean flag)
	{
		light.setFlashing(flag);
	}
}
