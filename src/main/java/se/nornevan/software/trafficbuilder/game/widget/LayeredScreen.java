/*
 * The in-game screen host: a ScreenStage whose layers (panels, menus, overlays) are registered
 * with addLayer by the subclass's addActors, which clearAll runs again after emptying the registry.
 * findLayer finds a registered layer by its exact class.
 */
package se.nornevan.software.trafficbuilder.game.widget;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public abstract class LayeredScreen extends ScreenStage {

    /** Register a layer, shown with the animation. */
    public void addLayer(BaseGroup layer) {
        addActor(layer);
    }

    /**
     * Register a layer.
     * @param animated false for layers that appear without the animation (overlays, route layer)
     */
    public void addLayer(BaseGroup layer, boolean animated) {
        addActor(layer, animated);
    }

    /** @return the registered layer of exactly this class, or null */
    public <T extends BaseGroup> T findLayer(Class<T> type) {
        return findActor(type);
    }

    /** Create and register every layer. */
    public abstract void addActors();

    @Override
    protected void buildContent() {
        addActors();
    }
}
