/*
 * The body shape of a vehicle placed in the world: what getTransform(boolean) returns and what
 * the collision checks test against each other. The owner moves it with setX, setY and
 * setRotation; rotation is in radians and clockwise, so the vehicles store their negated
 * heading and a rotation of -pi/2 turns the shape's x axis to point up. The kinds are a rectangle
 * (RectTransform), a group of shapes (CompositeTransform) and no shape at all (EmptyTransform).
 */
package se.nornevan.software.trafficbuilder.game.geom.transform;

public abstract class Transform {

    protected float x;
    protected float y;
    protected float rotation;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Whether the two shapes overlap where they are now placed.
     */
    public abstract boolean intersects(Transform other);
}
