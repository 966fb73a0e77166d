/*
 * The shorter of the two tram models the TRAM kind picks from: a head with two trailing sections
 * and a zero-length end, built like the long tram. It offers three door paths (one per section
 * and one at the head) so it can stop at platforms, and draws them in debug after its lighting.
 */
package se.nornevan.software.trafficbuilder.engine.roadelement.vehicles;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.lane.SegmentChain;
import se.nornevan.software.trafficbuilder.pedestrian.paths.PedestrianPaths;
import se.nornevan.software.trafficbuilder.pedestrian.paths.VehicleNode;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public class AlternateTram extends SegmentChain implements VehicleNode {

    private final PedestrianPaths doors;

    public AlternateTram(VehicleKind kind, RenderContext context, SpawnLane lane) {
        super(kind, Assets.getInstance().busTile, context, lane);

        final ChainLink[] segments = {
            new ChainLink(Assets.getInstance().busPart1, context),
            new ChainLink(Assets.getInstance().busPart2, context),
            new Terminal(0)
        };
        setSegments(segments);

        // Built after setSegments, because the paths follow the sections it installed.
        doors = new PedestrianPaths(3);
        doors.setSegment(0, 10, 6, segments[1], segments[1].getFrontPosition());
        doors.setSegment(1, 25, 6, segments[0], segments[0].getFrontPosition());
        doors.setSegment(2, 23, 6, this, getFrontPosition());
    }

    @Override
    public RoadNode[] updatePaths(boolean forward) {
        return doors.updatePaths(forward);
    }

    @Override
    public void applyLighting(int pass, DrawContext context) {
        super.applyLighting(pass, context);
        doors.drawDebug(context.getBatch(), 1, context);
    }
}
