/*
 * Something the simulation moves each frame and can place on the map: its position in world
 * units and a step that advances it by a frame's time. Vehicle is the implementer; its getX and
 * getY report the rear point.
 */
package se.nornevan.software.trafficbuilder.world;

public interface SimulationObject {

    float getX();

    float getY();

    /**
     * Advances the object by delta seconds.
     */
    void step(float delta);
}
