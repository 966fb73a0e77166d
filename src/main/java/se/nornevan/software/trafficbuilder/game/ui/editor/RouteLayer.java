/*
 * Layer of the in-game screen that follows the map view, so what is put on it in world units
 * lines up with the map. ScreenLoader adds it with the game state it draws for, and
 * MapViewport.refreshRoutes hands it the world view and its projection after every view change:
 * the layer's origin goes to the screen point of the world origin and its scale to the zoom.
 */
package se.nornevan.software.trafficbuilder.game.ui.editor;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.game.view.Projection;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class RouteLayer extends BaseGroup {

    /** The game state whose routes this layer is for. */
    protected final GameContext gameState;

    public RouteLayer(final GameContext gameState) {
        this.gameState = gameState;
        // Drawn over the map, but taps go through to it.
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    public void updateView(final MapRenderer worldView, final Projection projection) {
        setPosition(projection.toScreenX(0, 0), projection.toScreenY(0, 0));
        setScale(worldView.getZoom());
    }
}
