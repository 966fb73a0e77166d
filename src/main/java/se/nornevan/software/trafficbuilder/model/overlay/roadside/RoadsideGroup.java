/*
 * A roadside object that applies to a set of roads, such as a sign for the lanes it stands by.
 * The editor adds and removes roads in the list it returns, and marks the group active while the
 * set is being edited so it shows its roads.
 */
package se.nornevan.software.trafficbuilder.model.overlay.roadside;

import java.util.List;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public interface RoadsideGroup {

    /** The roads of the group; the list is the group's own and is edited in place. */
    List<RoadElement> getItems();

    /** Shows or hides the group's roads while its set is edited. */
    void setActive(boolean active);
}
