/*
 * The screen host of the game's UI: a ScreenStage whose registry is filled with addLayer and
 * rebuilt by populateScreens (clearAll empties it and calls populateScreens again). findActor
 * finds a registered screen by its exact class. The host made last is the one getInstance
 * returns, until it is disposed.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public abstract class ScreenManager extends ScreenStage {

    private static ScreenManager instance;

    public ScreenManager() {
        instance = this;
    }

    /** @return the live screen host, or null before one is made or after it is disposed */
    public static ScreenManager getInstance() {
        return instance;
    }

    /** Create and register every screen. */
    public abstract void populateScreens();

    @Override
    protected void buildContent() {
        populateScreens();
    }

    /** Take every screen off and stop being the live host. */
    public void dispose() {
        clearChildren();
        if (instance == this) instance = null;
    }
}
