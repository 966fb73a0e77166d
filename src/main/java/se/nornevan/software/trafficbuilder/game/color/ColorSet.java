/*
 * A building colour with an id: the wall or roof colour a house, shelter or block is drawn in,
 * chosen from BuildingColors and saved by id. Built id first, then colour.
 */
package se.nornevan.software.trafficbuilder.game.color;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;

public class ColorSet extends LaneColor {

    public ColorSet(int id, Color color) {
        super(color, id);
    }
}
