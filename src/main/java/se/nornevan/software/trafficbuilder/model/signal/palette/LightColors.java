/*
 * The lamp colours a crossing signal can show, picked in LightSelector and PhaseSelector by id
 * and drawn as the middle lamp: red, yellow and green.
 */
package se.nornevan.software.trafficbuilder.model.signal.palette;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;

public class LightColors {

    /** Ids 1 red, 2 yellow, 3 green; the selectors start on the first. */
    public static final LaneRuleOption[] OPTIONS = {
            new LaneRuleOption(new Color(0.90f, 0.15f, 0.10f, 1f), 1),
            new LaneRuleOption(new Color(1.00f, 0.75f, 0.05f, 1f), 2),
            new LaneRuleOption(new Color(0.15f, 0.80f, 0.30f, 1f), 3),
    };

    private LightColors() {
    }
}
