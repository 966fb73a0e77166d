/*
 * Front-end hint overlay, registered by ScreenHost.populateScreens without the show animation.
 * Nothing calls into it beyond the registration, so it is an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.ui.screen.overlay;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class HintOverlay extends BaseScreen {
}
