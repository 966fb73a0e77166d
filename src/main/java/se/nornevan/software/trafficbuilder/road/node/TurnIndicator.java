/*
 * A lane that tells vehicles entering it to blink left or right. The flags are worked out from the
 * bend between the lane and the lanes that follow it, by updateTurnIndicators.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface TurnIndicator {
    boolean isTurnLeft();

    void setTurnLeft(boolean left);

    boolean isTurnRight();

    void setTurnRight(boolean right);

    void updateTurnIndicators();
}
