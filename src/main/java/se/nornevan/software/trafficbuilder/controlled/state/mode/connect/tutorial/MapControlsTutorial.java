/*
 * Tutorial state for the map controls level that shows one text dialog centred on the menu after
 * the base onExit. It is the return target of LightControlsTutorial. Because isAvailable keeps the
 * base behaviour, the dialog's only condition is the base check.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class MapControlsTutorial extends BaseLevelState {

    public MapControlsTutorial(GameContext game, MapViewport selected) {
        // The level comes from the Game singleton, so that instance must exist before this state
        // is built.
        super(Game.getInstance().mapControlsLevel, game, selected);
    }

    @Override
    public void onExit(Object arg) {
        super.onExit(arg);

        // isAvailable() is not overridden, so this step is not tied to one settings mode.
        if( isAvailable() ) {
            this.menu.showWithText(Strings.get("tut_map_controls"),
                    menu.getWidth()/2.0F,
                    menu.getHeight()/2.0F, this);
        }
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // Returning leads to TrafficFlowTutorial.
        return TrafficFlowTutorial.class;
    }

    @Override
    public void onUpdate() {
        // The dialog is recentred on every update; for example, an 800 by 480 menu gives (400,
        // 240).
        this.menu.positionDialog(menu.getWidth()/2.0F, this.menu.getHeight()/2.0F);
    }
}
