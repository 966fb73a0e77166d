package se.nornevan.software.trafficbuilder.particles;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;

/**
 * Particle
 */
public abstract class Particle extends OverlayBase {

    /**
     * Base for particles that report when they can be removed.
     */
    public Particle () {
        super (null);
    }

    public abstract boolean isExpired ();

    /** Draws the particle in the overlay stage of its column. */
    public abstract void draw (DrawContext ctx);

    /**
     * Does nothing by default. Pooled particles override it to release themselves.
     */
    public void recycle () {}
}
