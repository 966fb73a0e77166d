/*
 * Static 2D helpers for segment and sweep intersection, distances, angle differences and offset
 * projection on Vector2 values. Every method works through shared static scratch vectors: the
 * synchronized ones use TMP_F to TMP_K, the rest TMP_A to TMP_D, and each call overwrites what it
 * uses. segmentsIntersect hands its point to isSplitByLine once per segment, while applyOffset and
 * sweepCollision end in isAtPosition, which compares both axes within 0.01 through isWithinSpan.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.world.draw.util.VectorUtil;

public class Geometry {

    /**
     * Public and mutable, so a change made through it is seen by every user.
     */
    public static final Vector2 ORIGIN = new Vector2();

    /**
     * Shared scratch vector for callers that compute an offset and read it back at once; any
     * later user overwrites it.
     */
    public static final Vector2 TMP = new Vector2();

    private final static Vector2 TMP_A = new Vector2();
    private final static Vector2 TMP_B = new Vector2();
    private static final Vector2 TMP_C = new Vector2();
    private static final Vector2 TMP_D = new Vector2();
    private static final Vector2 TMP_E = new Vector2();
    private static final Vector2 TMP_F = new Vector2();
    private static final Vector2 TMP_G = new Vector2();
    private static final Vector2 TMP_H = new Vector2();
    private static final Vector2 TMP_I = new Vector2();
    private static final Vector2 TMP_J = new Vector2();
    private static final Vector2 TMP_K = new Vector2();


    public static boolean isPointInQuad(Vector2 point, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        return Intersector.intersectSegments(x1, y1, x2, y2, x3, y3, x4, y4, point);
    }

    /**
     * A hit from Intersector is accepted only if point then passes isSplitByLine for both
     * segments, each given as origin, end and point.
     */
    public static synchronized  boolean segmentsIntersect(Vector2 point, float aO_x, float aO_y, float aE_x,
                                                          float aE_y, float bO_x, float bO_y, float bE_x, float bE_y) {

        TMP_F.set(aO_x, aO_y);
        TMP_G.set(aE_x, aE_y);
        TMP_H.set(bO_x, bO_y);
        TMP_I.set(bE_x,bE_y);
        if (Intersector.intersectSegments(TMP_F, TMP_G, TMP_H, TMP_I, point)) {

            return isSplitByLine(TMP_F, TMP_G, point) && isSplitByLine(TMP_H, TMP_I, point);
        }

        return false;
    }


    /**
     * True only when both sign tests pass, the first on values built from start and end with
     * vector, the second from vector and end with start; a component within 0.001 of zero never
     * counts as a sign change, so -0.0005 against 3 passes on that axis.
     */
    public static synchronized boolean isSplitByLine(Vector2 vector, Vector2 start, Vector2 end) {

        TMP_J.set(start).sub(vector);
        float dx1 = TMP_J.x;
        float dy1 = TMP_J.y;
        TMP_J.set(end).sub(vector);
        float dx2 = TMP_J.x;
        float dy2 = TMP_J.y;
        // Continues only when neither axis shows a sign change between the two offsets.
        if (!((dx1 <= 0) != (dx2 <= 0) && !isNearZero(dx1) && !isNearZero(dx2) ||
                (dy1 <= 0) != (dy2 <= 0) && !isNearZero(dy1) && !isNearZero(dy2))) {

            TMP_J.set(vector).sub(start);
            dx1 = TMP_J.x;
            dy1 = TMP_J.y;
            TMP_J.set(end).sub(start);
            dx2 = TMP_J.x;
            dy2 = TMP_J.y;
            return !((dx1 <= 0) != (dx2 <= 0) && !isNearZero(dx1) && !isNearZero(dx2) ||
                    (dy1 <= 0) != (dy2 <= 0) && !isNearZero(dy1) && !isNearZero(dy2));
        }

        return false;
    }

    /**
     * True when (angA - angB + 360) % 360 is 180 or more: angA 10 and angB 100 give 270 and true,
     * while 100 and 10 give 90 and false.
     */
    public static synchronized boolean isAngleLessThan180(Vector2 aO, Vector2 aE, Vector2 bO, Vector2 bE) {

        float angA = (TMP_K.set(aE).sub(aO).angleDeg());
        float angB = (TMP_K.set(bE).sub(bO).angleDeg());

        float yeah = (angA - angB + 360) % 360;
        return  !(yeah <  180f);
    }

    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        return TMP_A.set(x2, y2).sub(x1, y1).len2();
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return TMP_A.set(x2, y2).sub(x1, y1).len();
    }

    /**
     * Writes the VectorUtil.project result of offs onto a copy of centerSymbolOffset into TMP_D
     * and hands it to child; with limit set, a new offs that fails isAtPosition against
     * centerSymbolOffset makes child take centerLine through that same call.
     */
    public static void applyOffset(Vector2 child, Vector2 centerSymbolOffset, Vector2 centerLine, boolean limit) {

        Vector2 offs = TMP_B.set(child).sub(centerLine);
        Vector2 offs2 = TMP_C.set(centerSymbolOffset);
        Vector2 out = TMP_D;
        VectorUtil.project(offs2, offs, out);
        out.add(centerLine);
        child.set(out);

        if (limit) {
            offs = TMP_B.set(child).sub(centerLine);
            offs2 = TMP_C.set(centerSymbolOffset);
            boolean toClose = isAtPosition(offs, offs2);
            if (!toClose) {
                child.set(centerLine);
            }
        }
    }

    /**
     * A side whose full flag is false counts as close, so only flagged sides are checked against
     * their movement within 0.01.
     */
    public static boolean sweepCollision(Vector2 vector, Vector2 movementA, Vector2 posA,
                                         boolean fullA, Vector2 movementB, Vector2 posB, boolean fullB) {

        // Only the point written into vector is used; the result is not checked.
        isPointInQuad(vector, posA.x, posA.y, posA.x + movementA.x, posA.y + movementA.y, posB.x, posB.y, posB.x + movementB.x, posB.y + movementB.y);

        boolean closeA = true;
        if (fullA) {
            TMP_B.set(vector).sub(posA);
            closeA = isAtPosition(TMP_B, movementA);
        }

        boolean closeB = true;
        if (fullB) {
            TMP_C.set(vector).sub(posB);
            closeB = isAtPosition(TMP_C, movementB);
        }

        return closeA && closeB;
    }

    private static boolean isAtPosition(Vector2 a, Vector2 b) {

        boolean close = false;
        TMP_A.set(b).setLength(a.len());
        close = isWithinSpan(TMP_A.x, a.x, 0.01f);
        if (close) {
            close = isWithinSpan(TMP_A.y, a.y, 0.01f);
        }

        return close;
    }

    public static boolean sweepTest(Vector2 vector, Vector2 movementA,
                                    Vector2 posA, Vector2 movementB, Vector2 posB) {
        return sweepCollision(vector, movementA, posA, false, movementB, posB, false);
    }

    public static float distanceSquaredBetween(Vector2 a, Vector2 b) {
        return a.dst2(b);
    }

    /**
     * Returns TMP_B itself, which the next midpoint, applyOffset or sweepCollision call
     * overwrites; copy it to keep it.
     */
    public static Vector2 midpoint(Vector2 posA, Vector2 posB) {
        return midpointInto(posA, posB, TMP_B);
    }

    public static Vector2 midpointInto(Vector2 posA, Vector2 posB, Vector2 out) {

        out.set(posA).sub(posB).scl(0.5f).add(posB);

        return out;
    }

    public static void differenceInto(Vector2 a, Vector2 b, Vector2 out) {
        out.set(b).sub(a);
    }

    /**
     * Each axis is bounded on its own, so the region is a square: with margin 1, points 0.9 apart
     * on both axes are near though about 1.27 apart.
     */
    public static boolean isNear(Vector2 a, Vector2 b, float margin) {
        return Math.abs(a.x - b.x) < margin && Math.abs(a.y - b.y) < margin;
    }

    /**
     * One 2π step brings right - left into about -π to π: left 0.1 and right 6.2 give 6.1, so the
     * result is about -0.18.
     */
    public static float angleDeltaRadians(float left, float right) {
        float delta = right - left;
        double value = delta;
        if (value >= Math.PI)
            delta = (float) (value - 2 * Math.PI);
        else if (value <= -Math.PI)
            delta = (float) (value + 2 * Math.PI);

        return delta;
    }

    private static boolean isNearZero(float value) {
        return value < 0.001f && value > -0.001f;
    }

    /**
     * Strict on both ends: value 0.5, expected 1, margin 0.5 fails because 1 is not greater than
     * 1.
     */
    public static boolean isWithin(float value, float expected, float margin) {

        return value + margin > expected && value - margin < expected;
    }

    /**
     * From 350 to 10 the raw -340 gets 360 added, giving 20; exactly 180 becomes -180.
     */
    public static float angleDeltaDegrees(float fromAngle, float toAngle) {
        float delta = toAngle - fromAngle;
        if (delta >= 180f)
            delta -= 360f;
        else if (delta <= -180f)
            delta += 360f;

        return delta;
    }

    private static boolean isWithinSpan(float actual, float expected, float margin) {

        return actual + margin > expected && actual - margin < expected;
    }

    /**
     * Direction of the line from (x1, y1) to (x2, y2) in radians, measured from the x axis: a
     * line straight up gives pi / 2.
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * The angle equal to target (radians, modulo a full turn) that lies nearest to current, so a
     * handle turning from 6.2 to 0.1 goes on to about 6.38 instead of turning back.
     */
    public static float nearestAngle(float current, float target) {
        float delta = (float) ((target - current) % (2 * Math.PI));
        return current + angleDeltaRadians(0, delta);
    }

    /**
     * Writes into out the half-width offset of a mitred joint: the unit normal of a line at angle
     * (radians), lengthened by 1 / cos(skew) so that a strip cut at skew keeps its width. skew 0
     * gives the plain normal.
     */
    public static Vector2 miterVector(float angle, float skew, Vector2 out) {
        float stretch = (float) Math.cos(skew);
        if (isNearZero(stretch)) {
            stretch = 0.001f;
        }
        out.set((float) -Math.sin(angle), (float) Math.cos(angle)).scl(1f / stretch);
        return out;
    }

    /** Distance between two points. */
    public static float distance(Vector2 a, Vector2 b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /**
     * Whether point lies within the box spanned by a and b, edges included. For a point already
     * on the line through a and b, this tells whether it falls on the segment between them.
     */
    public static boolean isBetween(Vector2 a, Vector2 b, Vector2 point) {
        return point.x >= Math.min(a.x, b.x) && point.x <= Math.max(a.x, b.x)
                && point.y >= Math.min(a.y, b.y) && point.y <= Math.max(a.y, b.y);
    }

    /** The unit vector pointing from a towards b. */
    public static Vector2 computeDirection(Vector2 a, Vector2 b) {
        return new Vector2(b).sub(a).nor();
    }

    /**
     * Moves point to the foot of its perpendicular on the line through anchor along dir. With
     * forwardOnly the point is kept on the half of the line ahead of the anchor, so a point behind
     * it lands on the anchor itself.
     */
    public static void alignTo(Vector2 point, Vector2 dir, Vector2 anchor, boolean forwardOnly) {
        float len2 = dir.len2();
        if (isNearZero(len2)) {
            return;
        }
        float t = ((point.x - anchor.x) * dir.x + (point.y - anchor.y) * dir.y) / len2;
        if (forwardOnly && t < 0) {
            t = 0;
        }
        point.set(anchor.x + dir.x * t, anchor.y + dir.y * t);
    }

    /**
     * Moves point to where the line through anchorA along dirA meets the line through anchorB
     * along dirB. Answers false and leaves the point alone when the lines are parallel, or when
     * the meeting point lies behind an anchor whose forward flag is set.
     */
    public static boolean alignBoth(Vector2 point, Vector2 dirA, Vector2 anchorA, boolean forwardA,
                                    Vector2 dirB, Vector2 anchorB, boolean forwardB) {
        float cross = dirA.x * dirB.y - dirA.y * dirB.x;
        if (isNearZero(cross)) {
            return false;
        }
        float dx = anchorB.x - anchorA.x;
        float dy = anchorB.y - anchorA.y;
        float t = (dx * dirB.y - dy * dirB.x) / cross;
        float s = (dx * dirA.y - dy * dirA.x) / cross;
        if ((forwardA && t < 0) || (forwardB && s < 0)) {
            return false;
        }
        point.set(anchorA.x + dirA.x * t, anchorA.y + dirA.y * t);
        return true;
    }
}
