/*
 * The ground backgrounds a map can be given in its general settings, each an id with the colour
 * its option button shows. Maps save the chosen id (key "m"); id 1, grass, is the default and the
 * fallback for an unknown id.
 */
package se.nornevan.software.trafficbuilder.game.traffic.sets;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;

public final class TrafficSets {

    public static final TrafficSet GRASS = new TrafficSet(1, new Color(0.36f, 0.55f, 0.29f, 1f));
    public static final TrafficSet SAND = new TrafficSet(2, new Color(0.80f, 0.72f, 0.52f, 1f));
    public static final TrafficSet SNOW = new TrafficSet(3, new Color(0.92f, 0.94f, 0.97f, 1f));
    public static final TrafficSet PAVED = new TrafficSet(4, new Color(0.45f, 0.45f, 0.47f, 1f));

    /**
     * In the order the settings panel offers them.
     */
    public static final TrafficSet[] ALL = {GRASS, SAND, SNOW, PAVED};

    private TrafficSets() {
    }

    public static class TrafficSet extends LaneColor {

        private TrafficSet(int id, Color color) {
            super(color, id);
        }
    }
}
