/*
 * A lane that paints direction arrows on its surface. With default settings the arrows follow the
 * lane's connections; otherwise each arrow (left, straight, right, the two flag arrows and the
 * reverse arrow) is switched on or off by hand.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface ArrowModel {
    boolean isDefaultSettings();

    void setDefaultSettings(boolean defaultSettings);

    boolean isLeftArrow();

    void setLeftArrow(boolean leftArrow);

    boolean isRightArrow();

    void setRightArrow(boolean rightArrow);

    boolean isStraightArrow();

    void setStraightArrow(boolean straightArrow);

    boolean isFlagArrow();

    void setFlagArrow(boolean flagArrow);

    boolean isFlagArrowAlt();

    void setFlagArrowAlt(boolean flagArrowAlt);

    boolean isReverseArrow();

    void setReverseArrow(boolean reverseArrow);

    /** True when the turn and reverse arrows are painted as curved arrows instead of straight ones. */
    boolean isCurved();

    void setCurved(boolean curved);
}
