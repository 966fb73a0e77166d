/*
 * Front-end maps page, registered by ScreenHost.populateScreens.
 * Nothing calls into it beyond the registration, so it is an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.page;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class MapsPage extends BaseScreen {
}
