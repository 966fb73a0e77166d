/*
 * Start-up splash screen; ScreenHost adds one in its constructor and another in populateScreens,
 * both without the show animation. Nothing calls into it beyond the registration, so it is an
 * empty panel: only the background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.startup;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class SplashScreen extends BaseScreen {
}
