/*
 * In-game preview panel layer, added by ScreenLoader.addActors.
 * Nothing calls into it beyond the registration, so it is an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class PreviewPanel extends BaseScreen {
}
