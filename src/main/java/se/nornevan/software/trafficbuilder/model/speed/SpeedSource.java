/*
 * Something whose speed a gauge follows. update is called every frame before getSpeed is read.
 */
package se.nornevan.software.trafficbuilder.model.speed;

public interface SpeedSource {

    void update(float delta);

    /** The current speed in km/h. */
    float getSpeed();
}
