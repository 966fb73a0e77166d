/*
 * Callback contract: an implementer is handed one integer through onValue.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface LabelledElement {
    void onValue(int value);
}
