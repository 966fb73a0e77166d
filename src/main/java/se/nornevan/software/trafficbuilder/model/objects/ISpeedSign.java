/*
 * A map object whose state runs on with the simulation clock, like a signal program stepping
 * through its phases: the simulation calls update once a frame while the map plays.
 */
package se.nornevan.software.trafficbuilder.model.objects;

public interface ISpeedSign {

    /** Advances the object's state by dt seconds. */
    void update(float dt);
}
