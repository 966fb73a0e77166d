/*
 * Pedestrian with an offset centred on zero, like the small shape but with a narrower RANGE.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a random offset.
 */
public class PedestrianShapeNarrow implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(120.0);
    private static final float RANGE = (float) Units.toInternal(10.0);
    private static final float HALF_RANGE = RANGE / 2;

    private static final int LENGTH = (int) Units.toInternal(10.0);

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // A random draw of 0 gives -HALF_RANGE, 0.5 gives 0 and 1 gives +HALF_RANGE.
        return RANGE * Units.random() - HALF_RANGE;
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
