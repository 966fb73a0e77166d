/*
 * Builds a bus from four ChainLinks and a zero-size Terminal. It then attaches a four-entry
 * PedestrianPaths animator whose entries are anchored to the fourth, third and first links and to
 * the bus itself. updatePaths passes the animator's result through unchanged. applyLighting
 * updates the animator after the base lighting, so its output draws on top.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.pedestrian.paths.PedestrianPaths;
import se.nornevan.software.trafficbuilder.pedestrian.paths.VehicleNode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Contains 4 {@link SegmentChain.ChainLink}s and 1 {@link SegmentChain.Terminal}.
 * Path animations for bus.
 */
public class Bus extends SegmentChain implements VehicleNode
{
    private final PedestrianPaths animator;
    
    public Bus(VehicleClass.VehicleKind spec, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, Assets.getInstance().busTile, c, spawnLane);
        
        // Setup a suitable chain of segments...
        final ChainLink[] segments = 
        {
            new ChainLink(Assets.getInstance().busPart1, c),
            new ChainLink(Assets.getInstance().busPart2, c),
            new ChainLink(Assets.getInstance().busPart3, c),
            new ChainLink(Assets.getInstance().busPart4, c),
            new Terminal (0)
        };
        
        setSegments(segments);
        // segmentLength is zeroed only after setSegments has installed the chain, the same order
        // Van uses.
        segmentLength = 0f;
        
        animator = new PedestrianPaths(4);
        // Entry 0 uses link 3, entry 1 uses link 2, entry 2 uses link 0, and entry 3 uses the bus
        // itself; link 1 and the Terminal get no entry. The second argument differs per entry,
        // while the third is always 6.
        animator.setSegment(0, 10, 6, segments[3], segments[3].getFrontPosition());
        animator.setSegment(1, 25, 6, segments[2], segments[2].getFrontPosition());
        animator.setSegment(2, 25, 6, segments[0], segments[0].getFrontPosition());
        animator.setSegment(3, 23, 6, this, getFrontPosition());
    }
    
    @Override
    public RoadNode[] updatePaths(boolean restart)
    {
        return animator.updatePaths(restart);
    }
    
    @Override
    public void applyLighting(int slot, DrawContext dc)
    {
        super.applyLighting(slot, dc);
        animator.drawDebug(dc.getBatch(), 1, dc);
    }
}
