/*
 * Random draw for the spark effects.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.math.MathUtils;

public class MathUtil {

    private MathUtil() {
    }

    /** A random float in [0, 1). */
    public static float random() {
        return MathUtils.random();
    }
}
