/*
 * An axis-aligned rectangle in world units: the box every getBounds()/getBoundingBox() returns
 * and the scratch area of touch, view and spray tests. x and y are the lower-left corner, width
 * and height grow right and up. It can be filled from corner, size, two corners or a centre and
 * half-extent, and answers whether it overlaps another rectangle.
 */
package se.nornevan.software.trafficbuilder.road.node;

import com.badlogic.gdx.math.Vector2;

public class BoundingBox {

    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * An empty box at the origin.
     */
    public BoundingBox() {
    }

    public BoundingBox(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * Lower-left corner and size: set(10, 20, 30, 40) spans x 10 to 40 and y 20 to 60.
     */
    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A box centred on center that reaches extent out on each axis: centre (100, 50) with extent
     * (20, 10) spans x 80 to 120 and y 40 to 60.
     */
    public void set(Vector2 center, Vector2 extent) {
        set(center.x - extent.x, center.y - extent.y, extent.x * 2, extent.y * 2);
    }

    /**
     * Moves the box; its size stays.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Resizes the box; its lower-left corner stays.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The box between two opposite corners given in any order: (50, 10) and (20, 30) give x 20,
     * y 10, width 30 and height 20.
     */
    public void setCorners(float x1, float y1, float x2, float y2) {
        set(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void setCorners(Vector2 a, Vector2 b) {
        setCorners(a.x, a.y, b.x, b.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Whether this box and the rectangle at (x, y) of the given size share some area. Boxes that
     * only touch along an edge do not: (0, 0, 10, 10) and (10, 0, 5, 5) give false.
     */
    public boolean intersects(float x, float y, float width, float height) {
        return this.x < x + width && x < this.x + this.width
                && this.y < y + height && y < this.y + this.height;
    }

    public boolean intersects(BoundingBox other) {
        return intersects(other.x, other.y, other.width, other.height);
    }
}
