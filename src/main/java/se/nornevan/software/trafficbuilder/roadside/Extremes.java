/*
 * Helpers over arrays of vector points: pick the point with the smallest or largest x or y, and
 * fit an axis-aligned BoundingBox around a set of points. CORNERS is a shared four-point scratch
 * array.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.road.node.BoundingBox;

public class Extremes {
    public final static com.badlogic.gdx.math.l[] CORNERS = new com.badlogic.gdx.math.l[] {
            new com.badlogic.gdx.math.l(), new com.badlogic.gdx.math.l(), new com.badlogic.gdx.math.l(), new com.badlogic.gdx.math.l()
    };

    /**
     * The array must be non-empty. Only a strictly greater or smaller value replaces the current
     * pick, so the earliest point wins ties.
     */
    public static com.badlogic.gdx.math.l pickExtremeY(com.badlogic.gdx.math.l[] corners, boolean min) {
        com.badlogic.gdx.math.l p = corners[0];
        for (int i = 1; i < corners.length; ++i) {
            boolean y_cond = min ? corners[i].y_2 < p.y_2: corners[i].y_2 > p.y_2;
            if (y_cond) {
                p = corners[i];
            }
        }
        return p;
    }

    public static com.badlogic.gdx.math.l pickExtremeX(com.badlogic.gdx.math.l[] corners, boolean min) {
        com.badlogic.gdx.math.l p = corners[0];
        for (int i = 1; i < corners.length; ++i) {
            boolean y_cond = min ? corners[i].x_2 < p.x_2: corners[i].x_2 > p.x_2;
            if (y_cond) {
                p = corners[i];
            }
        }
        return p;
    }

    public static void fitRect(com.badlogic.gdx.math.l[] corners, BoundingBox rect) {
        // Example: corners (1,5), (4,2) and (3,8) give position (1,2) and size (3,6).
        rect.setPosition(pickExtremeX(corners, true).x_2, pickExtremeY(corners, true).y_2);
        rect.setSize(
                pickExtremeX(corners, false).x_2 - rect.getX(),
                pickExtremeY(corners, false).y_2 - rect.getY()
        );
    }
}
