/*
 * An item that a list or a map file finds by its id (see Units.findById).
 */
package se.nornevan.software.trafficbuilder.ui.widget.list;

public interface Identifiable {

    int getId();
}
