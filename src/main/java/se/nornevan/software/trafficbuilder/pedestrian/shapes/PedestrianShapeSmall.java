/*
 * Small pedestrian whose lateral offset is centred on zero, spanning from -HALF_RANGE to
 * +HALF_RANGE.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a small frame.
 */
public class PedestrianShapeSmall implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(20.0);
    private static final int LENGTH = (int) Units.toInternal(5.0);
    private static final float RANGE = (float) Units.toInternal(16.0);
    private static final float HALF_RANGE = RANGE / 2;

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // With a random draw r, the offset is RANGE * r - HALF_RANGE: r = 0 gives -HALF_RANGE, r =
        // 0.5 gives 0.
        return RANGE * Units.random() - HALF_RANGE;
    }

    @Override
    public int getLength () {
        return LENGTH;
    }

    @Override
    public float getSpeedFactor () {
        // Faster than the 0.15 used by most other shapes.
        return 0.2f;
    }
}
