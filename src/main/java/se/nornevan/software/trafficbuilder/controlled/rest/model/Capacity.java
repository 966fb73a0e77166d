/*
 * The server's limits, fetched once at start-up (CapacityHandler.getCapacity): how many maps one
 * player may keep uploaded. Read from JSON by Retrofit's Gson converter.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class Capacity {

    private int maxMaps;

    public int getMaxMaps() {
        return maxMaps;
    }
}
