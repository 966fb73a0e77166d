/*
 * The shape of a vehicle that has none at the moment (hidden, not yet placed, or a chain link
 * that adds nothing): it overlaps nothing. One shared instance, which callers compare against
 * by identity.
 */
package se.nornevan.software.trafficbuilder.game.graphics.transform;

import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;

public final class EmptyTransform extends Transform {

    private static final EmptyTransform INSTANCE = new EmptyTransform();

    private EmptyTransform() {
    }

    public static EmptyTransform getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean intersects(Transform other) {
        return false;
    }
}
