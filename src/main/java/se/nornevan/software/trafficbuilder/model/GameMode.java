/*
 * The ways a map can be played. Each mode names the play screen that runs it and whether its
 * scoring needs to know which roads reach an exit (SimulationBuilder then marks the reachable
 * segments). A level is started with one of these, so they are also the level's settings.
 */
package se.nornevan.software.trafficbuilder.model;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.MenuState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ResultState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.SettingsState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ToolbarState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.TutorialState;

public enum GameMode {
    /** Free play with time and traffic controls, no score. */
    SIMULATOR("gm_simulator", Type.FREE, ResultState.class),
    /** Endless play without a goal. */
    UNLIMITED("gm_unlimited", Type.FREE, TutorialState.class),
    /** Reach the map's target score before the time limit. */
    REACH_GOAL("gm_reachgoal", Type.SCORED, MenuState.class),
    /** Score as much as possible until a crash ends the run. */
    HIGH_SCORE("gm_highscore", Type.SCORED, ToolbarState.class),
    /** Count points over the map's play time. */
    SCORE_COUNTER("gm_currentscore", Type.COUNTED, SettingsState.class);

    /** How a mode keeps score. */
    public enum Type {
        FREE(false),
        SCORED(true),
        COUNTED(false);

        private final boolean tracksReachability;

        Type(boolean tracksReachability) {
            this.tracksReachability = tracksReachability;
        }

        /** Whether arrivals are scored, so the segments that reach an exit must be known. */
        public boolean tracksReachability() {
            return tracksReachability;
        }
    }

    private final String nameKey;
    private final Type type;
    private final Class<? extends GameState> stateClass;

    GameMode(String nameKey, Type type, Class<? extends GameState> stateClass) {
        this.nameKey = nameKey;
        this.type = type;
        this.stateClass = stateClass;
    }

    public Type getType() {
        return type;
    }

    /** The play screen that runs this mode. */
    public Class<? extends GameState> getStateClass() {
        return stateClass;
    }

    /** The mode's name in the player's language. */
    public String getName() {
        return Strings.get(nameKey);
    }
}
