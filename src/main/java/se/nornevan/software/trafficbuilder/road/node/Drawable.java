/*
 * A road node drawn with its own signal furniture (pole, lamp, label) in the renderer's passes,
 * each pass given the node's road. It carries the lamp shown and whether a countdown is shown,
 * and the route highlighter asks it for its turn type (1 left, 2 right, anything else none),
 * marks it when it is part of a highlighted route, and leaves locked nodes alone.
 */
package se.nornevan.software.trafficbuilder.road.node;

import se.nornevan.software.trafficbuilder.world.DrawContext;

public interface Drawable {

    void renderShadow(DrawContext context, RoadElement road);

    void renderOutline(DrawContext context, RoadElement road);

    void renderOverlay(DrawContext context, RoadElement road);

    void renderForeground(DrawContext context, RoadElement road);

    void renderGlow(DrawContext context, RoadElement road);

    void renderLamp(DrawContext context, RoadElement road);

    void setLampIndex(int lamp);

    int getLampIndex();

    void setCountdownVisible(boolean visible);

    boolean isCountdownVisible();

    /** 1 for a left turn, 2 for a right turn, anything else for none. */
    int getTurnType();

    /** Marks the node as part of the highlighted route. */
    void setMarked(boolean marked);

    /** A locked node keeps its setting when routes are highlighted. */
    boolean isLocked();

    /** True while the node's lamp pole is shown. */
    boolean isPoleVisible();
}
