/*
 * The in-game screen host: a ScreenStage whose layers (panels, menus, overlays) are registered
 * with addLayer by the subclass's addActors, which clearAll runs again after emptying the registry.
 * findActor finds a registered layer by its exact class.
 */
package se.nornevan.software.trafficbuilder.game.widget;

import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public abstract class LayeredScreen extends ScreenStage {

    /** Create and register every layer. */
    public abstract void addActors();

    @Override
    protected void buildContent() {
        addActors();
    }
}
