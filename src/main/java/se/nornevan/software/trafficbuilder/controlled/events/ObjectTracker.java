/*
 * Keeps a plain list of objects claimed by running events so other events can skip them.
 * Duplicates are allowed, and remove() drops only the first equal entry.
 */
package se.nornevan.software.trafficbuilder.controlled.events;

import java.util.ArrayList;
import java.util.List;

public class ObjectTracker {

    public final List<Object> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public void add(Object item) {
        items.add(item);
    }

    public void remove(Object item) {
        items.remove(item);
    }
}
