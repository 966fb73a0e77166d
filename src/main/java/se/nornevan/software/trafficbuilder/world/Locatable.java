/*
 * Something that stands at one point of the map: road nodes, overlay items and the other things
 * the editor finds by distance to a touch. The point is in world units.
 */
package se.nornevan.software.trafficbuilder.world;

public interface Locatable {

    float getX();

    float getY();
}
