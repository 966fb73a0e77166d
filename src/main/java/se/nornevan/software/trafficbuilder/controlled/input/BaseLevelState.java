/*
 * A returnable state tied to one level view: its menu is looked up on that view's world-view
 * stage, and the view is kept for subclasses.
 */
package se.nornevan.software.trafficbuilder.controlled.input;

import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.session.AppSession;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;

abstract public class BaseLevelState extends ReturnableState {

    protected final MapViewport levelData;

    public BaseLevelState(AppSession session, GameContext game, MapViewport levelData) {
        super(session, game, levelData.getWorldView2());

        this.levelData = levelData;
    }
}
