/*
 * Status panel registered both by the front-end screen host (ScreenHost) and by the in-game layer
 * host (ScreenLoader). No caller reads or fills it, so it is only the background panel of
 * BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class StatusPanel extends BaseScreen {
}
