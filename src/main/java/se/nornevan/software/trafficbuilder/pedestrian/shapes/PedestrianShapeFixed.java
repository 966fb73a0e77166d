/*
 * Pedestrian shape whose lateral offset never varies.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a fixed offset.
 */
public class PedestrianShapeFixed implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(25.0);
    private static final int LENGTH = (int) Units.toInternal(10.0);

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public int getLength () {
        return LENGTH;
    }

    @Override
    public float getSpeedFactor () {
        return 0.15f;
    }

    @Override
    public float getOffset () {
        // Always zero, so every pedestrian of this shape uses the same line.
        return 0;
    }
}
