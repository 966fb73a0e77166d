/*
 * The roof and wall colours a House can be given, each table with ids 1 to 4; a new house takes
 * the first entry of each, and load finds the saved ids again with ColorSet.findById.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.game.color.ColorSet;

public class BuildingColors {

    /** Dark grey, brick red, brown and slate blue. */
    public static final ColorSet[] roofColors = {
            new ColorSet(1, new Color(0.35f, 0.35f, 0.37f, 1f)),
            new ColorSet(2, new Color(0.62f, 0.25f, 0.18f, 1f)),
            new ColorSet(3, new Color(0.45f, 0.32f, 0.22f, 1f)),
            new ColorSet(4, new Color(0.33f, 0.42f, 0.52f, 1f)),
    };

    /** Off-white, beige, light grey and pale yellow. */
    public static final ColorSet[] sideColors = {
            new ColorSet(1, new Color(0.92f, 0.91f, 0.88f, 1f)),
            new ColorSet(2, new Color(0.85f, 0.76f, 0.60f, 1f)),
            new ColorSet(3, new Color(0.72f, 0.72f, 0.72f, 1f)),
            new ColorSet(4, new Color(0.93f, 0.87f, 0.58f, 1f)),
    };

    private BuildingColors() {
    }
}
