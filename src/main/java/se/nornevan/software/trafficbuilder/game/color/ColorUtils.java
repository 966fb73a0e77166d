/*
 * Colour helpers.
 */
package se.nornevan.software.trafficbuilder.game.color;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Writes into out the colour with amount added to red, green and blue, each kept within 0 and
     * 1; alpha is copied. A negative amount darkens: grey 0.5 with -0.2 gives 0.3.
     */
    public static void shade(Color color, float amount, Color out) {
        out.set(MathUtils.clamp(color.r + amount, 0f, 1f),
                MathUtils.clamp(color.g + amount, 0f, 1f),
                MathUtils.clamp(color.b + amount, 0f, 1f),
                color.a);
    }
}
