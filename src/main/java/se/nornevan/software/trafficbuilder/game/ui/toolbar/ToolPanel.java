/*
 * In-game tool panel layer, added by ScreenLoader.addActors.
 * It keeps the game state it was built for and is otherwise an empty panel: only the
 * background panel of BaseScreen until content is added.
 */
package se.nornevan.software.trafficbuilder.game.ui.toolbar;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class ToolPanel extends BaseScreen {

    /** The game state this layer was built for. */
    protected final GameContext gameState;

    public ToolPanel(final GameContext gameState) {
        this.gameState = gameState;
    }
}
