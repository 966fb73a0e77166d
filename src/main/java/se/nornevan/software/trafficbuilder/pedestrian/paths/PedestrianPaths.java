/*
 * Keeps a fixed set of pedestrian path nodes and recomputes their positions from one segment per
 * index, each tied to a StoppableVehicle and an origin point. updatePaths walks the paths and
 * segments arrays in parallel and returns the same array every time. The last direction passed in
 * is remembered so drawDebug can recompute with it. Every index needs a segment from setSegment
 * before updatePaths or drawDebug runs, or the loop reaches a null segment.
 */
package se.nornevan.software.trafficbuilder.pedestrian.paths;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Specialization of the VehicleNode interface for multiple pedestrian crossing paths.
 */
public class PedestrianPaths implements VehicleNode {

    /**
     * Direction from the latest updatePaths call; it stays false until the first call.
     */
    private boolean forward;
    private final RoadNode [] paths;
    /**
     * Parallel to paths, so segments[i] positions paths[i]; entries stay null until setSegment
     * fills them.
     */
    private final PathSegment [] segments;

    /**
     * Structure for calculating the position of a pedestrian crossing path.
     */
    private static class PathSegment {

        private final int startOffset;
        private final int endOffset;
        private final StoppableVehicle vehicle;
        private final Vector2 origin;

        public PathSegment (int startOffset, int endOffset, StoppableVehicle vehicle, Vector2 origin) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.vehicle = vehicle;
            this.origin = origin;
        }

        /**
         * Recomputes the node in place from the vehicle's current length and heading, so it
         * follows the vehicle. With length 40, startOffset 10 and endOffset 6, temp.a receives
         * (30, 6) going forward and (30, -6) going backward.
         */
        public void applyTo (RoadNode path, boolean forward) {
            // Geometry.ORIGIN is shared static state used as scratch, so every call overwrites it.
            final Vector2 temp = Geometry.ORIGIN;

            temp.set(vehicle.getLength() - startOffset, forward ? endOffset : -endOffset);
            temp.rotateRad(vehicle.getHeading());
            path.set(origin).add(temp);
        }
    }

    /**
     * Nodes are created once and only moved by later updates.
     */
    public PedestrianPaths (int paths) {
        this.paths = new RoadNode [paths];
        this.segments = new PathSegment [paths];
        for (int i = 0; i < this.paths.length; ++i) {
            this.paths [i] = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createNode();
        }
    }

    /**
     * @param index offset into paths
     * @param vehicle vehicle from which to get lengths
     * @param origin location to attach to the path node
     */
    public void setSegment (int index, int startOffset, int endOffset, StoppableVehicle vehicle, Vector2 origin) {
        // Replaces any earlier segment at index; index must be below the count given to the
        // constructor.
        this.segments [index] = new PathSegment(startOffset, endOffset, vehicle, origin);
    }

    @Override
    public RoadNode[] updatePaths (boolean forward) {
        this.forward = forward;
        for (int i = 0; i < paths.length; ++i) {
            segments [i].applyTo(paths [i], forward);
        }
        // The internal array itself, so callers see the positions written by later updates.
        return paths;
    }

    /**
     * Draws debug markers at the path nodes.
     */
    public void drawDebug (com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha, DrawContext context) {
        if (Game.debug) {
            batch.setColor(com.badlogic.gdx.graphics.Color.RED);
            // Recomputes with the stored direction so the markers show where the vehicles are now.
            final RoadNode [] corners = updatePaths(this.forward);
            for (int i = 0; i < corners.length; ++i) {
                final RoadNode path = corners [i];
                // Each marker is a short diagonal stroke from (x_2 - 1, y_2 - 1) to (x_2 + 1, y_2
                // + 1).
                MeshBuilder.drawLine(batch, path.x - 1, path.y - 1, path.x + 1, path.y + 1, 1,
                        Assets.getInstance().debugColor);
            }
        }
    }
}
