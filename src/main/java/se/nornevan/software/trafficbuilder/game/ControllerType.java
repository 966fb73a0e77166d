/*
 * The two kinds of map: traffic-controller maps, played for a score in one of several modes, and
 * simulator maps, played freely. A map stores its kind as a number (getValue/fromValue), the
 * server groups maps by that number, and each kind names its play modes and its info panel.
 */
package se.nornevan.software.trafficbuilder.game;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.panels.HighScoreMapPanel;
import se.nornevan.software.trafficbuilder.panels.MapPanel;
import se.nornevan.software.trafficbuilder.panels.SimulatorMapPanel;

public enum ControllerType {
    SIMULATOR(0, "gm_simulator", SimulatorMapPanel.class, GameMode.SIMULATOR),
    TRAFFIC_CONTROLLER(1, "mm_play", HighScoreMapPanel.class,
            GameMode.REACH_GOAL, GameMode.HIGH_SCORE, GameMode.SCORE_COUNTER, GameMode.UNLIMITED);

    private final int value;
    private final String nameKey;
    private final Class<? extends MapPanel> infoViewClass;
    private final GameMode[] modes;

    ControllerType(int value, String nameKey, Class<? extends MapPanel> infoViewClass, GameMode... modes) {
        this.value = value;
        this.nameKey = nameKey;
        this.infoViewClass = infoViewClass;
        this.modes = modes;
    }

    /** The number a map file and the server store for this kind. */
    public int getValue() {
        return value;
    }

    /** The kind stored as the number; an unknown number gives SIMULATOR, the default kind. */
    public static ControllerType fromValue(int value) {
        for (ControllerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SIMULATOR;
    }

    /** The kind's name in the player's language. */
    public String getDisplayName() {
        return Strings.get(nameKey);
    }

    /** The modes a map of this kind can be played in, the first being the usual one. */
    public GameMode[] getModes() {
        return modes;
    }

    /** The map detail panel that shows a map of this kind and starts it in one of its modes. */
    public Class<? extends MapPanel> getInfoViewClass() {
        return infoViewClass;
    }
}
