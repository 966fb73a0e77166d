/*
 * Behaviour a scene object injects into a road node: whether the node blocks spawning, makes
 * vehicles give way or stop, holds a given vehicle, and callbacks while a vehicle waits at the
 * node, when it passes the node and when it is removed there.
 */
package se.nornevan.software.trafficbuilder.model.traffic;

import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public interface BehaviourInjector {
    /** True while the node must not send out new vehicles. */
    boolean blocksSpawning();

    /** True when vehicles must give way at the node. */
    boolean isExclusive();

    /** True when vehicles must stop at the node. */
    boolean isBlocking();

    /** True when the given vehicle is to be held at the node. */
    boolean shouldStop(Vehicle vehicle);

    /** Called each frame while the vehicle stands waiting at the node. */
    void onWaiting(Vehicle vehicle);

    /** Called when the vehicle reaches and passes the node. */
    void onPassed(Vehicle vehicle);

    /** Called when the vehicle is removed at the node. */
    void onRemoved(Vehicle vehicle);
}
