/*
 * The drawn path of a connection: the screen points of the nodes it passes, each with the
 * direction it is drawn in. Points are projected when they are added, so the path is built again
 * after the view pans or zooms; release drops every point.
 */
package se.nornevan.software.trafficbuilder.core.element;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.game.view.Projection;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class PathRenderer {

    private final Projection projection;
    private final List<Vector2> points = new ArrayList<>();
    private final List<Vector2> directions = new ArrayList<>();

    public PathRenderer(Projection projection) {
        this.projection = projection;
    }

    /** Adds the node's screen position to the path, drawn in the given direction. */
    public void add(RoadNode node, Vector2 direction) {
        points.add(new Vector2(projection.toScreenX(node.x, node.y), projection.toScreenY(node.x, node.y)));
        directions.add(new Vector2(direction));
    }

    /** Drops every point of the path. */
    public void release() {
        points.clear();
        directions.clear();
    }
}
