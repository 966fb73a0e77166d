/*
 * Shows the tut_gm_sim message at half of menu.getWidth() and half of menu.getHeight(), then names
 * LightControlsTutorial as the next step; it runs only in SIMULATOR mode.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;

public class GameModeTutorial extends BaseLevelState {

    public GameModeTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().gameModeTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );

        // The check comes after super.onExit and uses the override below, so the message appears
        // only when the base state is active and the session is in SIMULATOR mode.
        if( isAvailable() ) {
            menu.showWithText( Strings.get( "tut_gm_sim" ), menu.getWidth() / 2f, menu.getHeight() / 2f, this );
        }
    }

    @Override
    public boolean isAvailable() {
        // Both conditions must hold, so in any other game mode onExit shows nothing.
        return super.isAvailable() && game.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return LightControlsTutorial.class;
    }

    @Override
    public void onUpdate() {
        // Uses the same point that onExit passed to showWithText, so calling it again leaves the
        // message where it first appeared.
        menu.positionDialog( menu.getWidth() / 2f, menu.getHeight() / 2f );
    }
}
