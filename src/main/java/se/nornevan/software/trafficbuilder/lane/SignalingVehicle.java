/*
 * Adds a flashing flag to Car2 that is mirrored onto the inherited light when one exists. The flag
 * also changes how passage is decided: while flashing, canEnter asks the exit node instead of
 * applying the base rule. start switches flashing off, so every reused vehicle begins in normal
 * mode.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

/**
 * A car whose light can be switched on; while it is on, road nodes decide
 * whether the car may pass.
 */
public abstract class SignalingVehicle extends Car2
{
	private boolean flashing = false;
	
	public SignalingVehicle(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, vehicle, c, spawnLane);
	}
	
	/**
	 * Resets the vehicle; no flashing!
	 */
	@Override
	public void start(Track lane)
	{
		super.start(lane);
		setFlashing(false);
	}
	
	/**
	 * Switches the light on or off.
	 */
	public void setFlashing(boolean flag)
	{
		flashing = flag;
		
		// A vehicle without a light still tracks the flag, so canEnter behaves the same with or
		// without one.
		if (light != null)
		{
			light.setFlashing(flag);
		}
	}
	
	public boolean isFlashing()
	{
		return flashing;
	}
	
	/**
	 * While flashing, the node itself decides whether this vehicle may pass.
	 */
	@Override
	protected boolean isBlockedBy(RoadNode exit)
	{
		if (isFlashing())
		{
			return exit.isClosedTo(this);
		}
		return super.isBlockedBy(exit);
	}
}
