/*
 * A mutable position with a float weight; the vector object is fixed, but its coordinates can
 * change.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import com.badlogic.gdx.math.Vector2;

public class WeightedPoint {

    public float weight;

    public final Vector2 position = new Vector2();

}
