/*
 * An immutable point of a flat outline, in world units.
 */
package se.nornevan.software.trafficbuilder.world.shape.geom;

public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
