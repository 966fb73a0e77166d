/*
 * Marks a map object that is only something to see, such as a fire: it plays by itself and takes
 * no part in the traffic.
 */
package se.nornevan.software.trafficbuilder.engine.entity;

public interface VisualEffect {
}
