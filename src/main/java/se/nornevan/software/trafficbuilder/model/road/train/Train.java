/*
 * Marks a vehicle that runs on rails. Junctions give trains the highest priority, and the sound
 * mix counts them as trains.
 */
package se.nornevan.software.trafficbuilder.model.road.train;

public interface Train {
}
