/*
 * Pedestrian whose lateral offset is zero or shifted toward the negative side.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a negative random offset.
 */
public class PedestrianShapeBackward implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(90.0);
    private static final float RANGE = (float) Units.toInternal(5.0);

    private static final int LENGTH = (int) Units.toInternal(10.0);

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // Negated product, so a random draw of 0.4 gives -0.4 * RANGE.
        return -RANGE * Units.random();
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
