/*
 * A vehicle that a scenario can lock in place on its lane: while locked it neither moves on nor
 * changes lanes, and unlocking hands it back to normal driving.
 */
package se.nornevan.software.trafficbuilder.model.traffic.lane;

public interface TrafficLane {
    void setLocked(boolean locked);
}
