/*
 * Builds a single-link chain whose tile is picked once per instance. The tile passed to the
 * constructor goes only to the parent; the link itself uses one of two fixed part tiles or a
 * random vehicle tile.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

/**
 * A single {@link SegmentChain.ChainLink} with a randomly chosen tile.
 */
public class CarParts extends SegmentChain implements Marker
{
    public CarParts(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, vehicle, c, spawnLane);
        
        final ChainLink[] segments = new ChainLink[1];
        final double rng = Math.random();
        
        // With rng in [0, 1): below 0.15 gives tile A (15%), 0.15 up to 0.30 gives tile B (15%),
        // and the remaining 70% use VehicleClass.randomCarSprite().
        if (rng < 0.15f)
        {
            segments[0] = new ChainLink(Assets.getInstance().carPartsTileA, c);
        }
        else if (rng < 0.30f)
        {
            segments[0] = new ChainLink(Assets.getInstance().carPartsTileB, c);
        }
        else
        {
            segments[0] = new ChainLink(VehicleClass.randomCarSprite(), c);
        }
        
        setSegments(segments);
    }
}
