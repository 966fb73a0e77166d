/*
 * A screen layer whose visible panels popups must keep clear of: it reports their rectangles in
 * the coordinates of the layer's parent, and PopupLayouter moves a popup off any it overlaps.
 */
package se.nornevan.software.trafficbuilder.ui.editor.layer;

import com.badlogic.gdx.math.Rectangle;

import java.util.List;

public interface ObstacleLayer {

    /** The rectangles currently covered by the layer's visible panels. */
    List<Rectangle> getObstacles();
}
