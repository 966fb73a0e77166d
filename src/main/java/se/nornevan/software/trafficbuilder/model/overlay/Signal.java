/*
 * A placed signal that can be linked to another signal of the same kind, so the two show the
 * same state. The editor links them by tapping, and lifts its view to the signal's level while
 * linking so the other signals on that level can be hit.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

public interface Signal {

    /** Links this signal to other; both then follow the same state. */
    void setSignal(Signal other);

    /** The layer the signal stands on. */
    int getLevel();
}
