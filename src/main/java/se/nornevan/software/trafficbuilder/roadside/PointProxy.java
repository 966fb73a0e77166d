/*
 * Editor marker that stands in for an extra point of an overlay. It passes collision mask and
 * viewport filtering to the owner returned by getOwner, and it can always be moved.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;

public abstract class PointProxy extends Marker {

    @Override
    public int getCollisionMask() {
        return getOwner().getCollisionMask();
    }

    @Override
    public boolean matchesFilter( MapRenderer.Viewport vp ) {
        return getOwner().matchesFilter( vp );
    }
    
    @Override
    public boolean isMoveable() {
        return true;
    }
    
    public abstract OverlayBase getOwner();
}
