/*
 * A waypoint of a route drawn over the map: a world position and its place in the route. The
 * game keeps the waypoints in GameContext.getRouteNodes, and the map view keeps that list sorted
 * by order before the route layer follows the view.
 */
package se.nornevan.software.trafficbuilder.game.ui.editor;

import com.badlogic.gdx.math.Vector2;

public class RouteNode extends Vector2 {

    private final int order;

    public RouteNode(float x, float y, int order) {
        super(x, y);
        this.order = order;
    }

    /** The waypoint's place in its route, the first waypoint being 0. */
    public int getOrder() {
        return order;
    }
}
