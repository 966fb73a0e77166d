package se.nornevan.software.trafficbuilder.controlled.ramp;

import com.badlogic.gdx.math.l;

public class WeightedPoint {

    public float weight;

    /**
     * The field is final, so the position can only be changed in place.
     */
    public final l position = new l();

}
