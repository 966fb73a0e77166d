/*
 * In-game view dialog, added by ScreenLoader.addActors without the show animation.
 * It keeps the layered screen that holds it and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.game.view;

import se.nornevan.software.trafficbuilder.game.widget.LayeredScreen;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class ViewDialog extends BaseScreen {

    /** The layered screen this layer belongs to. */
    protected final LayeredScreen screen;

    public ViewDialog(final LayeredScreen screen) {
        this.screen = screen;
    }
}
