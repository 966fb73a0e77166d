/*
 * Keeps a fixed ring of 60 prebuilt line meshes, each tagged with an owner slot and a remaining
 * life. add overwrites the entry at nextIndex and advances it, so once the ring is full the oldest
 * line is replaced. update ages every owned line and frees it at zero life. draw renders only one
 * slot's lines, with alpha falling as life runs out. clear frees every entry at once.
 */
package se.nornevan.software.trafficbuilder.lane;

import java.util.Arrays;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Pools vertex-data for smoke trails.
 */
public class SmokePool
{
	/**
	 * Aged by 0.5 every 0.5 time units, a line lasts 80 decrements, about 40 time units.
	 */
	private static final float PARTICLE_LIFESPAN = 40f;
	private static final int   MAX_PARTICLES     = 60;
	/**
	 * Marks a free entry; update and draw skip it.
	 */
	private static final int   NO_OWNER          = -100;

	private float timer = 0;
	
	private final float[][] particleVertices;
	private final int  []   particleOwners;
	private final float[]   particleLife;
	
	private int nextIndex = 0;
	
	public SmokePool()
	{
		particleVertices = new float[MAX_PARTICLES][];
		particleOwners   = new int  [MAX_PARTICLES];
		particleLife     = new float[MAX_PARTICLES];
		
		for (int i = 0; i < particleVertices.length; i++)
		{
			particleVertices[i] = MeshBuilder.newQuadArray();
		}
	}
	
    /**
     * Clears all particles...
     */
    public void clear()
    {
        Arrays.fill(particleOwners, NO_OWNER);
    }
	
	/**
	 * Stores a line from (x0, y0) to (x1, y1) for the given slot, replacing the oldest one.
	 */
	public void add(float x0, float y0, float x1, float y1, int slot)
	{
		MeshBuilder.buildLineVertices(com.badlogic.gdx.graphics.Color.BLACK, x0, y0, x1, y1, 2, Assets.getInstance().lineRegion, particleVertices[nextIndex]);
		particleOwners[nextIndex] = slot;
		particleLife  [nextIndex] = PARTICLE_LIFESPAN;
		// Wraps from index 59 back to 0, so writes cycle through the ring regardless of whether
		// older entries are still alive.
		nextIndex = (nextIndex + 1) % particleOwners.length;
	}
	
	/**
	 * Ages all lines every half time unit and frees the expired ones.
	 */
	public void update(float dt)
	{
		if ((timer += dt) >= 0.5f)
		{
			timer = 0;
			
			for (int i = 0; i < particleOwners.length; i++)
			{
				if (particleOwners[i] != NO_OWNER)
				{
					particleLife[i] -= 0.5f;
					if (particleLife[i] <= 0)
					{
						particleOwners[i] = NO_OWNER;
					}
				}
			}
		}
	}
	
	/**
	 * Draws all lines belonging to the given slot, fading with age.
	 */
	public void draw(DrawContext dc, int slot)
	{
		for (int i = 0; i < particleOwners.length; i++)
		{
			if (particleOwners[i] == slot)
			{
				// Alpha runs from 0.6 at full life down to 0; at life 20 it is 20 / 40 * 0.6 =
				// 0.3.
				dc.getBatch().setColor(0, 0, 0, particleLife[i] / PARTICLE_LIFESPAN * 0.6f);
				MeshBuilder.drawOffsetVertices(dc.getBatch(), 0, 0, particleVertices[i], Assets.getInstance().lineRegion);
			}
		}
	}
}
