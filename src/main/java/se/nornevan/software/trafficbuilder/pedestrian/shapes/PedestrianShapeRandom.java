/*
 * Pedestrian whose lateral offset is drawn between the min and max given at construction.
 */
package se.nornevan.software.trafficbuilder.pedestrian.shapes;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Pedestrian with a random offset.
 */
public class PedestrianShapeRandom implements PedestrianShape {

    private static final int WIDTH = (int) Units.toInternal(120.0);
    private static final int LENGTH = (int) Units.toInternal(10.0);

    private final float min;
    /**
     * Stored as max - min; if max is below min the span is negative and offsets run downward from
     * min.
     */
    private final float span;

    public PedestrianShapeRandom (float min, float max) {
        this.min = min;
        this.span = max - min;
    }

    @Override
    public int getWidth () {
        return WIDTH;
    }

    @Override
    public float getOffset () {
        // A random draw r of 0 gives min and r of 1 gives min + span, which is max.
        return min + (span * Units.random());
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
