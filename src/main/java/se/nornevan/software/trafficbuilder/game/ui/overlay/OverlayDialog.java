/*
 * In-game overlay dialog, added by ScreenLoader.addActors after every panel, without the show
 * animation. It keeps the layered screen that holds it and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.game.ui.overlay;

import se.nornevan.software.trafficbuilder.game.widget.LayeredScreen;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class OverlayDialog extends BaseScreen {

    /** The layered screen this layer belongs to. */
    protected final LayeredScreen screen;

    public OverlayDialog(final LayeredScreen screen) {
        this.screen = screen;
    }
}
