/*
 * Small static helpers of the breakdown scenarios: a random draw, a random element of a list and
 * the world scale (see Units).
 */
package se.nornevan.software.trafficbuilder;

import java.util.List;

public class Util {

    private Util() {
    }

    /** A random float in [0, 1) (Units.random). */
    public static float random() {
        return Units.random();
    }

    /** A random element of the list, or null when it is empty (Units.pick). */
    public static <T> T randomElement(List<? extends T> items) {
        return Units.pick(items);
    }

    /** An internal value at the world scale (Units.toInternal): 20 km/h gives 20. */
    public static double toPixels(double value) {
        return Units.toInternal(value);
    }
}
