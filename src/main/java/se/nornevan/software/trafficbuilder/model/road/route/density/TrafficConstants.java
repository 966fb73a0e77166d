/*
 * Constants of the traffic densities.
 */
package se.nornevan.software.trafficbuilder.model.road.route.density;

public class TrafficConstants {

    /** Smallest difference between two densities that counts; margins are taken from it. */
    public static final float minGap = 0.05f;

    private TrafficConstants() {
    }
}
