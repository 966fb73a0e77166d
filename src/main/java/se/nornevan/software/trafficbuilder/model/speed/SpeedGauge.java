/*
 * A display that shows a speed as a marker on a scale: SpeedController sets where the marker sits
 * and how wide it is, then calls apply to show both at once.
 */
package se.nornevan.software.trafficbuilder.model.speed;

public interface SpeedGauge {

    /** The marker position, -5.5 to 5.5 across the scale. */
    void setOffset(float offset);

    /** The marker width as a share of the scale. */
    void setWidth(float width);

    /** Shows the offset and width set since the last call. */
    void apply();
}
