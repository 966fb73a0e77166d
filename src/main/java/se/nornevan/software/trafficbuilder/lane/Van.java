/*
 * Builds a van as a Terminal of 39, a door ChainLink, and a Terminal sized by the door tile's
 * column count, then sets up four PedestrianPaths entries. Two entries hang off the door link and
 * two off the van's own front position, and each pair uses the values 54 and 18. updatePaths and
 * applyLighting forward to the animator the same way Bus does.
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
 * Contains two {@link SegmentChain.Terminal}s around a {@link SegmentChain.ChainLink},
 * with path animations at the chain link and at the front.
 */
public class Van extends SegmentChain implements VehicleNode
{
    private final PedestrianPaths animator;
    
    public Van(VehicleClass.VehicleKind spec, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, Assets.getInstance().vanTile, c, spawnLane);
        
        // Setup a suitable chain of segments...
        final ChainLink[] segments = 
        {
            new Terminal (39),
            new ChainLink(Assets.getInstance().vanDoor, c),
            new Terminal (Assets.getInstance().vanDoor.getColumnCount()),
        };
    
        setSegments(segments);
        // Zeroed after setSegments has installed the chain.
        segmentLength = 0f;
        
        animator = new PedestrianPaths(4);
        animator.setSegment(0, 54, 6, segments[1], segments[1].getFrontPosition());
        animator.setSegment(1, 18, 6, segments[1], segments[1].getFrontPosition());
        animator.setSegment(2, 54, 6, this, getFrontPosition());
        animator.setSegment(3, 18, 6, this, getFrontPosition());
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
