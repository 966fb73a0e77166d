/*
 * The shadow colour: black at 0.3 alpha. Decorations cast it, and DrawContext draws shadows in
 * its red, green and blue with the alpha the light gives.
 */
package se.nornevan.software.trafficbuilder.core.world.objects;

import com.badlogic.gdx.graphics.Color;

public class Palette {

    public static final Color SHADOW = new Color(0f, 0f, 0f, 0.3f);

    private Palette() {
    }
}
