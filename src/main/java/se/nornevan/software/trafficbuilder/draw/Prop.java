/*
 * A Marker with no bounds to update whose moveability is fixed at construction; the no-argument
 * form makes it not moveable.
 */
package se.nornevan.software.trafficbuilder.draw;

public class Prop extends Marker {

    private static final long serialVersionUID = -6083162882462534168L;

    private final boolean mIsMoveable;

    public Prop() {
        this(false);
    }

    public Prop(boolean isMoveable) {
        mIsMoveable = isMoveable;
    }
    @Override
    public void updateBounds() {

    }
    @Override
    public boolean isMoveable() {
        return mIsMoveable;
    }

}
