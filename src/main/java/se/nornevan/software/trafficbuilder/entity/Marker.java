package se.nornevan.software.trafficbuilder.entity;

/**
 * Declares no members, so implementing it adds only a type tag.
 */
public interface Marker {
}
