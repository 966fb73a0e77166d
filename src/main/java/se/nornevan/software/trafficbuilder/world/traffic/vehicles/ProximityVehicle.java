/*
 * A vehicle that makes work noise while it works (a road machine at a work site). The sound mix
 * of the simulation screen takes the loudest working one in view instead of adding them up.
 */
package se.nornevan.software.trafficbuilder.world.traffic.vehicles;

public interface ProximityVehicle {

    /**
     * True while the vehicle is at work and its machine noise should be heard.
     */
    boolean isWorking();
}
