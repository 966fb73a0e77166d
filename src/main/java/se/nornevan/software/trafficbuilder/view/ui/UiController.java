/*
 * What the simulation's root state needs from the app's UI: rebuilding the UI (after a language
 * or UI-size change) and showing the loading screen while the next state loads.
 */
package se.nornevan.software.trafficbuilder.view.ui;

public interface UiController {

    /** Build the UI's screens and panels. */
    void loadUi();

    /** Drop the UI's screens and panels. */
    void unloadUi();

    /** Show the loading screen. */
    void showLoading();
}
