/*
 * Angle arithmetic in radians.
 */
package se.nornevan.software.trafficbuilder.model.geom.math;

import com.badlogic.gdx.math.MathUtils;

public class AngleMath {

    private AngleMath() {
    }

    /**
     * The signed turn from angle a to angle b, in [-pi, pi]: from 0.1 to 2 pi - 0.1 it is -0.2,
     * not 2 pi - 0.2.
     */
    public static float difference(float a, float b) {
        float d = (b - a) % MathUtils.PI2;
        if (d > MathUtils.PI) {
            d -= MathUtils.PI2;
        } else if (d < -MathUtils.PI) {
            d += MathUtils.PI2;
        }
        return d;
    }
}
