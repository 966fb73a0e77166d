/*
 * Front-end navigation popup, registered by ScreenHost.populateScreens without the show animation.
 * It keeps the screen host that builds it and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.popup;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;

public class NavigationPopup extends BaseScreen {

    /** The host that registered this screen. */
    protected final ScreenManager host;

    public NavigationPopup(final ScreenManager host) {
        this.host = host;
    }
}
