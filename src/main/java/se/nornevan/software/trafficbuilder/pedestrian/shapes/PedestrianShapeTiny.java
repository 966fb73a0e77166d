/*
 * Tiny pedestrian with a short footprint and the highest speed factor of these shapes.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a small positive random offset.
 */
public class PedestrianShapeTiny implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(6.0);
    private static final int LENGTH = (int) Units.toInternal(2.0);

    private static final float OFFSET_RANGE = (float) Units.toInternal(5.0);

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // Scales the random draw by OFFSET_RANGE, so a draw of 0.5 gives half of scale(5.0).
        return Units.random() * OFFSET_RANGE;
    }

    @Override
    public int getLength () {
        return LENGTH;
    }

    @Override
    public float getSpeedFactor () {
        // Unscaled speed, compared with 0.2 or 0.15 in the other shapes.
        return 1.0f;
    }
}
