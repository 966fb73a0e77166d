/*
 * Wide, long pedestrian whose lateral offset is always at least OFFSET_MIN.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a random offset.
 */
public class PedestrianShapeWide implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(120.0);
    private static final int LENGTH = (int) Units.toInternal(30.0);

    private static final float OFFSET_MIN = (float) Units.toInternal(2.0);
    private static final float OFFSET_SPAN = (float) Units.toInternal(8.0);

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // A random draw r maps to OFFSET_MIN + OFFSET_SPAN * r, so r = 0 gives scale(2) and r = 1
        // gives scale(2) + scale(8).
        return OFFSET_MIN + (OFFSET_SPAN * Units.random());
    }

    @Override
    public int getLength () {
        return LENGTH;
    }

    @Override
    public float getSpeedFactor () {
        return 0.15f;
    }
}
