/*
 * Derives a left and a right point on a fixed interval from the given position, the heading and
 * the tile count. When tmpA.dst(lastLeft) exceeds 3, it stores two lines from the previous points
 * to the new ones in a shared SmokePool under this trail's slot. start must be called before
 * update so that the first qualifying sample only seeds the previous points.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

/**
 * Leaves an exhaust trail in its wake...
 */
public class ExhaustTrail
{
	private static final Vector2 tmpA = new Vector2();
	private static final Vector2 tmpB = new Vector2();
	
	private float timer;
	private int   slot;
	
	private final Vector2 lastLeft  = new Vector2();
	private final Vector2 lastRight = new Vector2();
	
    private final TileInfo vehicle;
	private final SmokePool pool;
	
	/**
	 * Without this flag, the first line after a restart would run from points left over from the
	 * previous trip.
	 */
	private boolean skipNext;
	
    public ExhaustTrail(TileInfo vehicle, SmokePool pool)
    {
    	this.vehicle = vehicle;
    	this.pool   = pool;
    }

    /**
     * Starts a new trail for the given slot; the first segment is skipped.
     */
    public void start(int slot)
    {
    	skipNext = true;
    	this.slot = slot;
    	// The timer starts at the 0.1 threshold, so the very next update samples immediately.
    	timer = 0.1f;
    }

	/**
	 * Every 0.1 time units adds a pair of trail lines once the vehicle has
	 * moved more than 3 units since the last sample.
	 */
	public void update(Vector2 pos, float heading, float dt)
	{
		if ((timer += dt) >= 0.1f)
		{
			// The timer is reset to 0 instead of having 0.1 subtracted, so a long dt yields a
			// single sample and the surplus time is dropped.
			timer = 0;
			
			tmpA.set(0, vehicle.getCount() / 2).rotateRad(heading);

			tmpB.set(pos.x + tmpA.x, pos.y + tmpA.y);
			tmpA.set(pos.x - tmpA.x, pos.y - tmpA.y);

			if (tmpA.dst(lastLeft) > 3)
			{
				if (skipNext)
				{
					skipNext = false;
				}
				else
				{
					pool.add(lastLeft. x, lastLeft. y, tmpA.x, tmpA.y, slot);
					pool.add(lastRight.x, lastRight.y, tmpB.x, tmpB.y, slot);
				}
			}
			
			// The previous points are refreshed on every sample, including samples that added no
			// line.
			lastLeft .set(tmpA);
			lastRight.set(tmpB);
		}
	}
}
