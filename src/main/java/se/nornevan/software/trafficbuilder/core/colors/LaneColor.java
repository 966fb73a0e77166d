/*
 * A colour with an id: one entry of the colour tables that lanes, props, signals and markings
 * offer and save by id. The colour is copied when the entry is made, so an entry built from a
 * shared constant such as Color.WHITE never changes that constant; getColor hands out the
 * entry's own copy (MapRenderer changes the highlight colour in place every frame).
 */
package se.nornevan.software.trafficbuilder.core.colors;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class LaneColor implements Identifiable {

    /**
     * The neutral grey a colour picker shows while an element has no colour of its own (a null
     * colour).
     */
    public static final LaneColor DEFAULT = new LaneColor(new Color(0.6f, 0.6f, 0.6f, 1f), 0);

    private final Color color;
    private final int id;

    public LaneColor(Color color, int id) {
        this.color = new Color(color);
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public Color getColor() {
        return color;
    }

    /**
     * The first entry whose id is id, or null when none has it, as Units.findById; loaders pass
     * the current colour's id as the default, so a missing key keeps the colour.
     */
    public static <T extends Identifiable> T findById(T[] items, int id) {
        return Units.findById(items, id);
    }
}
