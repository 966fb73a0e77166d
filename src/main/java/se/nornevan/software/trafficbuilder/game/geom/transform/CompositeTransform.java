/*
 * One shape made of several: a truck with its trailer, or a train of linked wagons. Each part
 * is moved by its own vehicle, so the group's own x, y and rotation are not used; it overlaps
 * another shape when any of its parts does.
 */
package se.nornevan.software.trafficbuilder.game.geom.transform;

public class CompositeTransform extends Transform {

    private Transform[] transforms;

    public CompositeTransform(Transform... transforms) {
        this.transforms = transforms;
    }

    /**
     * Replaces the parts; the array is kept, not copied.
     */
    public void setTransforms(Transform... transforms) {
        this.transforms = transforms;
    }

    @Override
    public boolean intersects(Transform other) {
        for (int i = 0; i < transforms.length; i++) {
            if (transforms[i].intersects(other)) {
                return true;
            }
        }
        return false;
    }
}
