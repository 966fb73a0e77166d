/*
 * Front-end navigation page, registered by ScreenHost.populateScreens without the show animation.
 * It keeps the screen host that builds it and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.page;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;

public class NavigationPage extends BaseScreen {

    /** The host that registered this screen. */
    protected final ScreenManager host;

    public NavigationPage(final ScreenManager host) {
        this.host = host;
    }
}
