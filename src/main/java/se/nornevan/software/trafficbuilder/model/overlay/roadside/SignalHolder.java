/*
 * A roadside object that carries a signal, such as a pole: selecting it in the editor edits the
 * signal it holds.
 */
package se.nornevan.software.trafficbuilder.model.overlay.roadside;

import se.nornevan.software.trafficbuilder.model.overlay.Signal;

public interface SignalHolder {

    Signal getSignal();
}
