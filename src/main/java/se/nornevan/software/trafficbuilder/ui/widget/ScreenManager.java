/*
 * The screen host of the game's UI: a ScreenStage whose registry is filled with addScreen and
 * rebuilt by populateScreens (clearAll empties it and calls populateScreens again). getScreen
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

    /** Register a screen, shown with the animation. */
    public void addScreen(BaseGroup screen) {
        addActor(screen);
    }

    /**
     * Register a screen.
     * @param animated false for overlays and navigation, which appear without the animation
     */
    public void addScreen(BaseGroup screen, boolean animated) {
        addActor(screen, animated);
    }

    /** @return the registered screen of exactly this class, or null */
    public <T extends BaseGroup> T getScreen(Class<T> type) {
        return findActor(type);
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
