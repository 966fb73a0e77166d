/*
 * A Car2 that keeps a typed reference to its inherited light when that light is a BlinkingLight.
 * On every start it switches the light on when Units.random() exceeds 0.5. getSparks exposes that
 * reference.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadside.BlinkingLight;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

/**
 * Vehicle whose light is switched on at random when it starts.
 */
public class Truck extends Car2
{
	private final BlinkingLight sparks;
	
	public Truck(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, vehicle, c, spawnLane);
		// sparks stays null whenever the light is missing or of another type.
		if (light != null && light instanceof BlinkingLight)
		{
			sparks = (BlinkingLight) light;
		}
		else sparks = null;
	}
	
	@Override
	public void start(Track lane)
	{
		super.start(lane);
		sparks.setFlashing(Units.random() > .5f);
	}
	
	public BlinkingLight getSparks()
	{
		return sparks;
	}
}
