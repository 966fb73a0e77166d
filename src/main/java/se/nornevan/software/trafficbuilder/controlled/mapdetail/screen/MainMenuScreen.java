/*
 * Shows the about page while this screen is active and removes it in onEnter, looking the page up
 * only once.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.AboutPage;

/**
 * Main menu screen.
 */
public class MainMenuScreen extends NetworkErrorScreen {

    private AboutPage listener;

    public MainMenuScreen(GameScreen _screen, GameContext context) {
        super(_screen, context);
    }

    @Override
    public void onExit(Object data) {
        // The page is cached after the first lookup. onEnter relies on an earlier onExit having
        // set it.
        if(listener == null) {
            listener = game2.getScreenManager().findActor(AboutPage.class);
        }
        game2.getScreenManager().addWidget(listener);
    }

    @Override
    public void onEnter() {
        // Hide the panel
        game2.getScreenManager().removeActor(listener);
    }
}
