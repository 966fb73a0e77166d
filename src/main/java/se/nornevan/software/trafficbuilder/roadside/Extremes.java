/*
 * Helpers over arrays of vector points: pick the point with the smallest or largest x or y, and
 * fit an axis-aligned BoundingBox around a set of points. CORNERS is a shared four-point scratch
 * array.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.road.node.BoundingBox;

public class Extremes {
    public final static com.badlogic.gdx.math.Vector2[] CORNERS = new com.badlogic.gdx.math.Vector2[] {
            new com.badlogic.gdx.math.Vector2(), new com.badlogic.gdx.math.Vector2(), new com.badlogic.gdx.math.Vector2(), new com.badlogic.gdx.math.Vector2()
    };

    /**
     * The array must be non-empty. Only a strictly greater or smaller value replaces the current
     * pick, so the earliest point wins ties.
     */
    public static com.badlogic.gdx.math.Vector2 pickExtremeY(com.badlogic.gdx.math.Vector2[] corners, boolean min) {
        com.badlogic.gdx.math.Vector2 p = corners[0];
        for (int i = 1; i < corners.length; ++i) {
            boolean y_cond = min ? corners[i].y < p.y: corners[i].y > p.y;
            if (y_cond) {
                p = corners[i];
            }
        }
        return p;
    }

    public static com.badlogic.gdx.math.Vector2 pickExtremeX(com.badlogic.gdx.math.Vector2[] corners, boolean min) {
        com.badlogic.gdx.math.Vector2 p = corners[0];
        for (int i = 1; i < corners.length; ++i) {
            boolean y_cond = min ? corners[i].x < p.x: corners[i].x > p.x;
            if (y_cond) {
                p = corners[i];
            }
        }
        return p;
    }

    public static void fitRect(com.badlogic.gdx.math.Vector2[] corners, BoundingBox rect) {
        // Example: corners (1,5), (4,2) and (3,8) give position (1,2) and size (3,6).
        rect.setPosition(pickExtremeX(corners, true).x, pickExtremeY(corners, true).y);
        rect.setSize(
                pickExtremeX(corners, false).x - rect.getX(),
                pickExtremeY(corners, false).y - rect.getY()
        );
    }
}
