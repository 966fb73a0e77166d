/*
 * Holds one proposed ramp, with its control points, the road ends and junctions it connects, their
 * layers and the element type's rules, and decides whether it may be built. isValid runs validate
 * once and caches the answer until reset; setFailReason forces a failed result. Checks run in a
 * fixed order, and the first one that fails sets failReason: layer gap, an existing road between
 * the junctions, angle limits under strict-connect rules, leg lengths for a sharply bent forced
 * shape, then total length. Control points must be set before isValid, with at least two points.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.geom.math.AngleMath;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

public class RampCandidate {

    /**
     * Static scratch vector shared by all instances; each step in validate overwrites it.
     */
    private final static Vector2 tempVector = new Vector2();

    /**
     * Polyline points as {x, y} pairs, in order from one end to the other.
     */
    private float[][] controlPoints;
    private float[] handles;

    private RoadElement startNode;
    /**
     * When true, the points run from the end toward the start, so validate reads the array from
     * the back.
     */
    private boolean startReversed;

    private RoadNode startRoad;
    private boolean startInward;

    private RoadNode endRoad;
    private boolean endInward;

    private boolean validated;
    private boolean valid;
    private int layer;

    private Vector2 controlOverride;

    private RoadNode startJunction;
    private RoadNode endJunction;

    private int startLayer;
    private int endLayer;

    private float anchorX;
    private float anchorY;

    /**
     * Tells an anchor at 0,0 apart from no anchor; reset clears this flag but leaves the
     * coordinates.
     */
    private boolean anchorSet;

    private RoadElementType rules;

    private String failReason;

    /**
     * Clears the links, layers, rules and cached result; control points, handles, the inward flags
     * and failReason keep their values.
     */
    public void reset() {
        startNode = null;
        startRoad = null;
        endRoad = null;
        validated = false;
        layer = 0;
        controlOverride = null;
        startJunction = null;
        endJunction = null;
        startLayer = 0;
        endLayer = 0;
        anchorSet = false;
        rules = null;
        startReversed = false;
    }

    public void setAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
        anchorSet = true;
    }

    public boolean isAnchorSet() {
        return anchorSet;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setLayers(int startLayer, int endLayer) {
        this.startLayer = startLayer;
        this.endLayer = endLayer;
    }

    public int getStartLayer() {
        return startLayer;
    }

    public int getEndLayer() {
        return endLayer;
    }

    public void setJunctions(RoadNode startJunction, RoadNode endJunction) {
        this.startJunction = startJunction;
        this.endJunction = endJunction;
    }

    public void setControlPoint(Vector2 controlPoint) {
        this.controlOverride = controlPoint;
    }

    /**
     * The point the curve is forced through, or null when the shape is not forced.
     */
    public Vector2 getControlPoint() {
        return controlOverride;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public RoadNode getStartRoad() {
        return startRoad;
    }

    public boolean isStartInward() {
        return startInward;
    }

    public void setStartRoad(RoadNode startRoad, boolean startInward) {
        this.startRoad = startRoad;
        this.startInward = startInward;
    }

    public RoadNode getEndRoad() {
        return endRoad;
    }

    public boolean isEndInward() {
        return endInward;
    }

    public void setEndRoad(RoadNode endRoad, boolean endInward) {
        this.endRoad = endRoad;
        this.endInward = endInward;
    }

    public RoadElement getStartNode() {
        return startNode;
    }

    public boolean isStartReversed() {
        return startReversed;
    }

    public void setStartNode(RoadElement startNode, boolean reversed) {
        this.startNode = startNode;
        this.startReversed = reversed;
    }

    public float[][] getControlPoints() {
        return controlPoints;
    }

    public float[] getHandles() {
        return handles;
    }

    /**
     * The cached isValid result is not cleared here; only reset clears it.
     */
    public void setControlPoints(float[][] controlPoints, float[] handles) {
        this.controlPoints = controlPoints;
        this.handles = handles;
    }

    public void setRules(RoadElementType rules) {
        this.rules = rules;
    }

    /**
     * Lazy: validate runs at most once between resets, or not at all after setFailReason.
     */
    public boolean isValid() {
        if(!validated) {
            valid = validate();
            validated = true;
        }

        return valid;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String reason) {
        this.failReason = reason;
        // Marks the candidate as checked and invalid, so a later isValid returns false without
        // running validate.
        validated = true;
        valid = false;
    }

    private boolean validate() {
        final float[] startControl;
        final float[] startRef;
        final float[] endRef;
        final float[] endControl;

        // startControl and startRef are the first two points seen from the start, and endRef and
        // endControl are the last two, whichever way the array runs. Example: with 4 points and
        // startReversed set, startControl is p3, startRef p2, endRef p1 and endControl p0.
        if (!startReversed) {
            startControl = controlPoints[0];
        } else {
            startControl = controlPoints[controlPoints.length - 1];
        }

        if (!startReversed) {
            startRef = controlPoints[1];
        } else {
            startRef = controlPoints[controlPoints.length - 2];
        }

        if (!startReversed) {
            endRef = controlPoints[controlPoints.length - 2];
        } else {
            endRef = controlPoints[1];
        }

        if (!startReversed) {
            endControl = controlPoints[controlPoints.length - 1];
        } else {
            endControl = controlPoints[0];
        }

        // The unrestricted game flag skips every rule check and leaves failReason unchanged.
        if (se.nornevan.software.trafficbuilder.Game.unrestricted) {
            return true;
        }

        // Layers may differ by at most one; for example, layers 0 and 2 fail here.
        if (Math.abs(startLayer - endLayer) > 1) {
            failReason = "qBELayer";

            System.out.println("NOT ALLOWED - REASON : ramp goes across too many layers ");
            return false;
        }

        if (startJunction != null && endJunction != null) {
            // A road that already links the two junctions rules out a second one; this check is
            // skipped unless both junctions are set.
            if (RoadCurves.findRoadBetween(startJunction, endJunction) != null) {
                failReason = "qBEExist";

                System.out.println("NOT ALLOWED - REASON : already path");
                return false;
            }
        }

        // Is max angle within strict connect?
        if (rules.isStrictConnect()) {

            // The start heading runs from the first point to the second and the end heading from
            // the second-to-last point to the last, so both follow the direction of travel, in
            // radians.
            float startRad = tempVector.set(startRef[0], startRef[1]).sub(startControl[0], startControl[1]).angleRad();
            float endRad = tempVector.set(endControl[0], endControl[1]).sub(endRef[0], endRef[1]).angleRad();

            float startAngle = startRad;
            float endAngle = endRad;

            // diff is used only in the log message; the test below computes the same value again.
            float diff = Math.abs(AngleMath.difference(startAngle, endAngle));

            // 2.5132742 rad is 0.8π, or 144 degrees: the start and end headings may not differ by
            // more than that.
            if (Math.abs(AngleMath.difference(startAngle, endAngle)) > 2.5132742f) {

                failReason = "qBEAngle";

                System.out.println("NOT ALLOWED - REASON : unreasonable angle " + diff);
                return false;
            }

            // Each junction that is set must point within 1.0367256 rad (0.33π, about 59 degrees)
            // of the ramp's heading at that end.
            if (startJunction != null) {
                // Difference is out of range
                if (Math.abs(AngleMath.difference(startAngle, RoadCurves.getNodeAngle(startJunction))) > 1.0367256f) {


                    failReason = "qBEAngle";

                    System.out.println("NOT ALLOWED - REASON : unreasonable angle with start node defined - " + startAngle + " - " + RoadCurves.getNodeAngle(startJunction) + " - " + startReversed);
                    return false;
                }
            }

            if (endJunction != null) {
                if (Math.abs(AngleMath.difference(endAngle, RoadCurves.getNodeAngle(endJunction))) > 1.0367256f) {

                    failReason = "qBEAngle";

                    System.out.println("NOT ALLOWED - REASON : unreasonable angle with end node defined - " + endAngle + " - " + RoadCurves.getNodeAngle(endJunction) + " - " + startReversed);
                    return false;
                }
            }
        }

        // With a forced control point, the legs from start to control and from control to end are
        // compared. Only when they bend by more than 0.62831855 rad (π/5, 36 degrees) must each
        // leg reach the rule's minimum control distance.
        if (controlOverride != null) {
            float ctrlRad1 = tempVector.set(controlOverride).sub(startControl[0], startControl[1]).angleRad();
            float ctrlLength1 = tempVector.len();
            float ctrlRad2 = tempVector.set(endControl[0], endControl[1]).sub(controlOverride).angleRad();
            float ctrlLength2 = tempVector.len();

            if (Math.abs(AngleMath.difference(ctrlRad1, ctrlRad2)) > 0.62831855f) {
                if (ctrlLength1 < rules.getMinimumCtrlDst()) {
                    failReason = "qBECtrlDst";

                    System.out.println("NOT ALLOWED - REASON : ctrlLength1 too short " + ctrlLength1);
                    return false;
                }
                if (ctrlLength2 < rules.getMinimumCtrlDst()) {
                    failReason = "qBECtrlDst";

                    System.out.println("NOT ALLOWED - REASON : ctrlLength2 too short " + ctrlLength2);
                    return false;
                }
            }
        }

        // The length is the sum of the straight segments between consecutive points, not the
        // length of a curve through them.
        float length = 0f;
        for(int i=0; i<controlPoints.length -1; i++) {
            length += tempVector.set(controlPoints[i][0], controlPoints[i][1]).sub(controlPoints[i + 1][0], controlPoints[i + 1][1]).len();
        }

        if (length < rules.getMinimumDst()) {
            failReason = "qBEDst";

            System.out.println("NOT ALLOWED - REASON : length too short " + length);
            return false;
        }

        // A ramp that changes layer needs four times the minimum length. Example: with a minimum
        // of 10, a 30-long ramp from layer 0 to layer 1 passes the check above but fails here.
        if (startLayer != endLayer && length < rules.getMinimumDst() * 4f) {
            failReason = "qBERampDst";

            System.out.println("NOT ALLOWED - REASON : length of ramp too short " + length);
            return false;
        }

        return true;
    }

}
