/*
 * A fixed table of colours with the one that new items start with: the entry whose id is the
 * default id given when the table is made (the first entry when no entry has that id).
 */
package se.nornevan.software.trafficbuilder.world.colors;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;

public class ColorList<T extends LaneColor> {

    private final T[] items;
    private final T defaultItem;

    public ColorList(T[] items, int defaultId) {
        this.items = items;
        T found = LaneColor.findById(items, defaultId);
        this.defaultItem = found != null ? found : items[0];
    }

    public T[] getItems() {
        return items;
    }

    public T getDefault() {
        return defaultItem;
    }
}
