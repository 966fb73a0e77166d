/*
 * Edits the start and end point of a level's path with two draggable map markers. It is updated
 * every frame while the level editor is open and tells its listener whenever a marker was moved.
 */
package se.nornevan.software.trafficbuilder.model.path;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.world.geom.ScratchEndpoint;

public class PathBuilder {

    public interface Listener {
        void onPathChanged();
    }

    private final Marker start = new ScratchEndpoint();
    private final Marker end = new ScratchEndpoint();
    private final Marker[] markers = {start, end};
    /** Marker positions at the last update, to notice drags. */
    private float startX, startY, endX, endY;
    private Listener listener;

    /** Puts both markers on the start point; the end is then dragged away from it. */
    public void setup(float x, float y) {
        start.set(x, y);
        end.set(x, y);
        remember();
    }

    private void remember() {
        startX = start.x;
        startY = start.y;
        endX = end.x;
        endY = end.y;
    }

    public void update(float delta) {
        if (start.x != startX || start.y != startY || end.x != endX || end.y != endY) {
            remember();
            if (listener != null) {
                listener.onPathChanged();
            }
        }
    }

    public Marker[] getMarkers() {
        return markers;
    }

    public float getEndX() {
        return end.x;
    }

    public float getEndY() {
        return end.y;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
