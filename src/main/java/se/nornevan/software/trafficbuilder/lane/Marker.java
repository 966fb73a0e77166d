/*
 * An empty interface with no methods, implemented here by CarParts and Tanker.
 */
package se.nornevan.software.trafficbuilder.lane;

public interface Marker
{
}
