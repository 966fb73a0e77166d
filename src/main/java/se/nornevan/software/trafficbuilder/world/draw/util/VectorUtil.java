/*
 * Vector helpers for drawing.
 */
package se.nornevan.software.trafficbuilder.world.draw.util;

import com.badlogic.gdx.math.Vector2;

public class VectorUtil {

    private VectorUtil() {
    }

    /**
     * Writes into out the projection of v onto the line along axis: axis (3, 0) and v (2, 5) give
     * (2, 0). A zero axis gives (0, 0). out may be v but not axis.
     */
    public static void project(Vector2 axis, Vector2 v, Vector2 out) {
        float len2 = axis.len2();
        if (len2 == 0f) {
            out.set(0f, 0f);
            return;
        }
        float t = axis.dot(v) / len2;
        out.set(axis).scl(t);
    }
}
