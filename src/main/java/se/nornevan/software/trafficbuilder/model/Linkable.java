/*
 * A point that roads link to. Its lane count is how many lanes a road drawn to it takes on, so a
 * new road that ends at a node gets as many lanes as the node's road.
 */
package se.nornevan.software.trafficbuilder.model;

public interface Linkable {

    int getLaneCount();
}
