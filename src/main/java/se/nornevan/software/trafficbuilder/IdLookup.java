/*
 * Finds an item of a fixed table by its id, as Units.findById does.
 */
package se.nornevan.software.trafficbuilder;

import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class IdLookup {

    private IdLookup() {
    }

    /** The first item whose getId is id, or null when none has it. */
    public static <T extends Identifiable> T find(T[] items, int id) {
        return Units.findById(items, id);
    }
}
