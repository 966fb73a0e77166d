/*
 * A closed outline given by its corner points in order; the last point joins back to the first.
 */
package se.nornevan.software.trafficbuilder.world.shape.geom;

public interface Segment {
    /** The corners in order, or null for an empty outline. */
    Point[] getPoints();
}
