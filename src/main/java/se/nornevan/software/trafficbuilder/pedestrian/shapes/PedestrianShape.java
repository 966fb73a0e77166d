package se.nornevan.software.trafficbuilder.pedestrian.shapes;

/**
 * Size, speed and offset of a pedestrian.
 */
public interface PedestrianShape {

    /**
     * @return the width
     */
    int getWidth ();

    /**
     * @return speed multiplier
     */
    float getSpeedFactor ();

    /**
     * @return lateral offset
     */
    float getOffset ();

    /**
     * @return the length
     */
    int getLength ();

}
