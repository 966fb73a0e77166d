/*
 * A colour option that lanes, markings, zones and signals are drawn with through
 * DrawContext.setColor: the named options live in DrawContext (markings, lane colours, zone
 * hatches, the raised and shadow looks) and LightColors (signal lamps), and a saved option is
 * found again by id with LaneColor.findById.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;

public class LaneRuleOption extends LaneColor {

    public LaneRuleOption(Color color, int id) {
        super(color, id);
    }
}
