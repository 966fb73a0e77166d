/*
 * A free map point used as a scratch copy of another point, e.g. a road end resolved for a new
 * connection. It belongs to no road and has no bounds to keep up to date.
 */
package se.nornevan.software.trafficbuilder.world.geom;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public class ScratchEndpoint extends Marker {
    private static final long serialVersionUID = 2305512790436317117L;

    @Override
    public void updateBounds() {
    }

    /** Brings the point up to date after it was moved. */
    public void refresh() {
        updateBounds();
    }

    /** Draws the point as a map marker. */
    public void draw(DrawContext gc) {
        drawShadow(gc);
    }

    /** The distance in screen pixels within which a touch picks this point, as the tools search. */
    public int getTouchRadius() {
        return 40;
    }
}
