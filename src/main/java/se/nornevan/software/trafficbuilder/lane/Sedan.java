/*
 * Builds a two-segment chain. The first segment is a Terminal sized by the tile's column count,
 * and the second is a tail ChainLink whose tile is one of two, picked with equal odds for each
 * instance.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class Sedan extends SegmentChain
{
    public Sedan(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, vehicle, c, spawnLane);
        
        final ChainLink[] segments = new ChainLink[2];
        
        segments[0] = new Terminal(vehicle.getColumnCount());
        
        // Math.random() lies in [0, 1), so values below 0.5 give tail A and the rest give tail B.
        if (Math.random() < 0.5f)
        {
            segments[1] = new ChainLink(Assets.getInstance().sedanTailA, c);
        }
        else
        {
            segments[1] = new ChainLink(Assets.getInstance().sedanTailB, c);
        }
        
        setSegments(segments);
    }
}
