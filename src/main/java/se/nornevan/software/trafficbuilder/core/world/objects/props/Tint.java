/*
 * Wall tints: each entry pairs a number with the texture it tints and the colour it is drawn in
 * (GameData.tints). Entries are found by that number, not by position.
 */
package se.nornevan.software.trafficbuilder.core.world.objects.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class Tint {

    private Tint() {
    }

    public static class Entry implements Identifiable {

        private final int id;
        private final TextureRegion region;
        private final Color color;

        public Entry(int id, TextureRegion region, Color color) {
            this.id = id;
            this.region = region;
            this.color = color;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
