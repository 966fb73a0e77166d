/*
 * Maps points between the map (world) and the screen for one map view: the screen point is the
 * world point times the view's scale plus its position, and the world point is the inverse. It is
 * the ViewportMapper of the view.
 */
package se.nornevan.software.trafficbuilder.game.view;

import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.ui.widgets.ViewportMapper;

public class Projection extends ViewportMapper {

    public Projection(MapRenderer view) {
        super(view);
    }
}
