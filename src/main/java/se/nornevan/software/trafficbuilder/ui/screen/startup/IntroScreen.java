/*
 * Start-up intro screen, registered last by ScreenHost.populateScreens without the show animation.
 * It keeps the screen host that builds it and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.startup;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;

public class IntroScreen extends BaseScreen {

    /** The host that registered this screen. */
    protected final ScreenManager host;

    public IntroScreen(final ScreenManager host) {
        this.host = host;
    }
}
