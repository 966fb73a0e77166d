/*
 * Holds the per-lane settings of a road element: turn flags, a connection limit, two on/off flags,
 * and the fixed list of vehicle kinds the lane accepts. Its main logic is updateTurnIndicators.
 * When a following lane is a turnable, non-reversed master, it compares the angle at this lane's
 * last node with the angle at the end of each following segment. Following segments that bend far
 * enough get their left or right turn flag set.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.LaneChangeModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.road.node.TurnIndicator;
import se.nornevan.software.trafficbuilder.roadelement.NextLink;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;

public class TrafficLaneActualModel extends RoadElement implements TurnIndicator, LaneChangeModel, LabelledElement {

    /**
     * getLaneTypes returns this same static array for every lane, so callers must not modify it.
     */
    private static final VehicleClass.VehicleKind[] VEHICLE_TYPES = {
            VehicleClass.VehicleKind.NORMAL_TRAFFIC,
            VehicleClass.VehicleKind.TRUCK,
            VehicleClass.VehicleKind.BUS,
            VehicleClass.VehicleKind.TRAM,
            VehicleClass.VehicleKind.SERVICE_VEHICLES
    };
    private boolean turnLeft=false;
    private boolean turnRight=false;
    /**
     * Starts at Integer.MAX_VALUE until setSpeedLimit stores a limit; getMaxConnections reports it
     * unchanged.
     */
    private int maxDistance = Integer.MAX_VALUE;
    private boolean enabled=true;
    private boolean active2 =true;

    public TrafficLaneActualModel(RoadElementType type) {
        super(type);
    }

    @Override
    public VehicleClass.VehicleKind[] getLaneTypes() {
        return VEHICLE_TYPES;
    }

    @Override
    public void setTurnLeft(boolean left) {
        turnLeft = left;
    }

    @Override
    public boolean isTurnLeft() {
        return turnLeft;
    }

    @Override
    public void setTurnRight(boolean right) {
        turnRight = right;
    }

    @Override
    public boolean isTurnRight() {
        return turnRight;
    }

    @Override
    public void updateTurnIndicators() {
        if (isTurnable()) return;
        boolean isRamp=false;
        // First pass only decides whether any following lane's master is turnable and not
        // reversed; the first such lane ends the search.
        for(int i=0;i<getLastNode().getNextCount();i++) {
            RoadElement lane = getLastNode().getNextLink(i).getNode().getSegment().getMaster();
            if (lane.isTurnable() && !lane.isReversed()) {
                isRamp = true;
                break;
            }
        }
        if (isRamp) {
            RoadNode prev = getLastNode();
            float origAngle = RoadCurves.getNodeAngle(prev);
            for (int i = 0; i < prev.getNextCount(); i++) {
                final NextLink link = prev.getNextLink(i);
                // Each following segment is judged by the angle at its own last node, not at its
                // first. A delta of 1.0 rad sets the right flag, -1.0 sets the left flag, and 0.5
                // sets neither.
                final float nextAngle = RoadCurves.getNodeAngle(link.getNode().getSegment().getLastNode());
                float diff = Geometry.angleDeltaRadians(origAngle, nextAngle);
                // a bend of more than 45 degrees marks the following segment as a turn
                if (diff > 0.7853982f  && (link.getNode().getSegment() instanceof TurnIndicator))
                    ((TurnIndicator) link.getNode().getSegment()).setTurnRight(true);
                else if (diff < -0.7853982f  && (link.getNode().getSegment() instanceof TurnIndicator))
                    ((TurnIndicator) link.getNode().getSegment()).setTurnLeft(true);
            }
        }
    }

    @Override
    public int getMaxConnections() {
        return maxDistance;
    }

    @Override
    public void setSpeedLimit(int value) {
        maxDistance=value;
    }

    /** The limit set through setSpeedLimit, the same value getMaxConnections reports. */
    @Override
    public int getSpeedLimit() {
        return maxDistance;
    }

    @Override
    public boolean isSpawnLeft() {
        return enabled;
    }

    @Override
    public void setSpawnLeft(boolean enabled) {
        this.enabled=enabled;
    }

    @Override
    public boolean isSpawnRight() {
        return active2;
    }

    @Override
    public void setSpawnRight(boolean active) {
        this.active2=active;
    }
}
