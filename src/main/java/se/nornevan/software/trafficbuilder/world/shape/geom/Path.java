/*
 * An outline made of several outlines, drawn one after the other. Its own points are the points of
 * all its parts in order.
 */
package se.nornevan.software.trafficbuilder.world.shape.geom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Path implements Segment {
    private final List<Segment> segments;

    public Path(Segment... segments) {
        this.segments = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(segments)));
    }

    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    public Point[] getPoints() {
        List<Point> points = new ArrayList<>();
        for (Segment segment : segments) {
            Point[] part = segment.getPoints();
            if (part != null) {
                points.addAll(Arrays.asList(part));
            }
        }
        return points.toArray(new Point[0]);
    }
}
