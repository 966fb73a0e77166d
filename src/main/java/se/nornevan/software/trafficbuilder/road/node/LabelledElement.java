/*
 * Callback contract: an implementer is handed one integer through setSpeedLimit.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface LabelledElement {
    void setSpeedLimit(int value);

    int getSpeedLimit();
}
