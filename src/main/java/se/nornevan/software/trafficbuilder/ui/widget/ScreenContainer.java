/*
 * Something that holds the UI's screen host, such as the game screen.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

public interface ScreenContainer {

    ScreenManager getScreenManager();
}
