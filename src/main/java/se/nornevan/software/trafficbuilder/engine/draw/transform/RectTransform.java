/*
 * A rectangular vehicle body: width along the vehicle's heading, height across it, and the point
 * originX, originY (measured in the rectangle's own axes from its rear corner at local y 0) is
 * the one placed at x, y and turned about. A car built as (0, 0, 40, 20, 10, 10) is 40 long and
 * 20 wide and reaches 10 behind and 30 ahead of its position, like the Box2D box StoppableVehicle
 * builds from the same numbers. Overlap with another rectangle is the separating-axis test on the
 * four corners of each.
 */
package se.nornevan.software.trafficbuilder.engine.draw.transform;

import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;

public class RectTransform extends Transform {

    private final float width;
    private final float height;
    private final float originX;
    private final float originY;

    /**
     * World corners x0, y0, x1, y1, ... in order around the rectangle, refilled by updateCorners.
     */
    private final float[] corners = new float[8];

    public RectTransform(float x, float y, float width, float height, float originX, float originY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
    }

    @Override
    public boolean intersects(Transform other) {
        if (!(other instanceof RectTransform)) {
            // Groups and the empty shape answer for themselves.
            return other.intersects(this);
        }
        RectTransform rect = (RectTransform) other;
        updateCorners();
        rect.updateCorners();
        // Two convex shapes are apart exactly when the corners of both fall on separate sides of
        // some edge direction; a rectangle has two such directions.
        return !separates(corners, rect.corners) && !separates(rect.corners, corners);
    }

    private void updateCorners() {
        // The stored rotation is clockwise, so the world turn is its negation.
        float cos = (float) Math.cos(-rotation);
        float sin = (float) Math.sin(-rotation);
        float left = -originX;
        float right = width - originX;
        float bottom = -originY;
        float top = height - originY;
        setCorner(0, left, bottom, cos, sin);
        setCorner(1, right, bottom, cos, sin);
        setCorner(2, right, top, cos, sin);
        setCorner(3, left, top, cos, sin);
    }

    private void setCorner(int index, float localX, float localY, float cos, float sin) {
        corners[index * 2] = x + localX * cos - localY * sin;
        corners[index * 2 + 1] = y + localX * sin + localY * cos;
    }

    /**
     * True when one of the two edge directions of the rectangle a has the corners of a and b in
     * ranges that do not overlap (touching counts as apart).
     */
    private static boolean separates(float[] a, float[] b) {
        for (int edge = 0; edge < 2; edge++) {
            float axisX = a[edge * 2 + 2] - a[edge * 2];
            float axisY = a[edge * 2 + 3] - a[edge * 2 + 1];
            float minA = Float.POSITIVE_INFINITY, maxA = Float.NEGATIVE_INFINITY;
            float minB = Float.POSITIVE_INFINITY, maxB = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < 4; i++) {
                float pa = a[i * 2] * axisX + a[i * 2 + 1] * axisY;
                float pb = b[i * 2] * axisX + b[i * 2 + 1] * axisY;
                minA = Math.min(minA, pa);
                maxA = Math.max(maxA, pa);
                minB = Math.min(minB, pb);
                maxB = Math.max(maxB, pb);
            }
            if (maxA <= minB || maxB <= minA) {
                return true;
            }
        }
        return false;
    }
}
