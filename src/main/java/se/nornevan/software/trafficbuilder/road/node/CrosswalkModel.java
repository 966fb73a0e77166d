/*
 * A path with painted markings: a start and an end marker colour, a marking style index and an
 * optional surface colour that overrides the one picked from the connections. Lanes and bike
 * paths share it, and they save it under the same keys.
 */
package se.nornevan.software.trafficbuilder.road.node;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public interface CrosswalkModel {
    /** Ids of the default start and end marker colours. */
    int PRIMARY_COLOR_ID = DrawContext.PrimaryColor.getId();
    int SECONDARY_COLOR_ID = DrawContext.SecondaryColor.getId();

    LaneRuleOption getMarkerColorStart();

    void setMarkerColorStart(LaneRuleOption color);

    LaneRuleOption getMarkerColorEnd();

    void setMarkerColorEnd(LaneRuleOption color);

    int getBlendIndex();

    void setBlendIndex(int index);

    /** The surface colour override, or null for none. */
    LaneColor getLaneOverride();

    void setLaneOverride(LaneColor color);
}
