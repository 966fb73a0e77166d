/*
 * getColor draws one colour from the array by a uniform index, so a colour listed several times
 * comes up that many times as often, and fillColor brightens that pick into ret by a random
 * shift scaled by variance, as ListPalette does for its list.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Units;

public class WeightedPalette extends ColorEffect {

    private final float variance;
    private final Color[] colors;

    protected WeightedPalette(float variance, Color[] colors) {
        this.variance = variance;
        this.colors = colors;
    }

    @Override
    public Color getColor() {
        return ColorEffect.pickRandom(colors);
    }

    /**
     * The shift is Units.random() times variance minus half the variance, so variance 0.6 moves
     * each channel by the same amount between -0.3 and 0.3, and variance 0 copies the pick.
     */
    @Override
    public void fillColor(Color ret) {
        ColorEffect.brightenInto(getColor(), Units.random() * variance - variance * 0.5f, ret);
    }
}
