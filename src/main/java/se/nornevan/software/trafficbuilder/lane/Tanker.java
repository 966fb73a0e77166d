/*
 * Builds a two-part chain on the tanker tile: a Terminal of 30 carrying the cap tile, followed by
 * a ChainLink with the body tile. Unlike Sedan and CarParts, the layout is fixed, with no random
 * choice.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * A {@link SegmentChain.Terminal} followed by a {@link SegmentChain.ChainLink}.
 */
public class Tanker extends SegmentChain implements Marker
{
    public Tanker(VehicleClass.VehicleKind spec, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, Assets.getInstance().tankerTile, c, spawnLane);
        
        final ChainLink[] segments = 
        {
            new Terminal(30, Assets.getInstance().tankerCap),
            new ChainLink(Assets.getInstance().tankerBody, c),
        };
        
        setSegments(segments);
    }
}
