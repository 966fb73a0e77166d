/*
 * getColor draws one color from the list through ColorEffect.pickRandomFrom, and fillColor
 * brightens that pick into ret by a random shift scaled by variance.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import se.nornevan.software.trafficbuilder.Units;

public class ListPalette extends ColorEffect {

    private float variance;
    private List<Color> colors;

    protected ListPalette(float variance, List<Color> colors) {
        this.colors = colors;
        this.variance = variance;
    }

    @Override
    public Color getColor() {
        return ColorEffect.pickRandomFrom(colors);
    }

    /**
     * The shift is Units.random() times variance minus half the variance, so with variance 0 ret
     * gets the pick unchanged.
     */
    @Override
    public void fillColor(Color ret) {
        ColorEffect.brightenInto(getColor(), (Units.random() * variance - (variance * 0.5f)), ret);
    }

    public List<Color> getColors() {
        return colors;
    }

}
