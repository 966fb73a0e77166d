/*
 * In-game info panel layer, added by ScreenLoader.addActors with the game it shows.
 * It keeps the game it was built for and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class InfoPanel extends BaseScreen {

    /** The game this layer was built for. */
    protected final GameContext gameState;

    public InfoPanel(final GameContext gameState) {
        this.gameState = gameState;
    }
}
