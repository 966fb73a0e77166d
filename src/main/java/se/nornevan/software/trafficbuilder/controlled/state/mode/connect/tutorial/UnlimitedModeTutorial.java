/*
 * Shows the tut_tr_u message at half of menu.getWidth() and half of menu.getHeight(), then names
 * LightControlsTutorial as the next step; it runs only in UNLIMITED mode.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;

public class UnlimitedModeTutorial extends BaseLevelState {

    public UnlimitedModeTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().unlimitedModeTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );
        // isAvailable is checked after super.onExit and uses the override below, so the message
        // appears only for UNLIMITED sessions.
        if( isAvailable() ) {
            menu.showWithText( Strings.get( "tut_tr_u" ), menu.getWidth() / 2f, menu.getHeight() / 2f, this );
        }
    }

    @Override
    public boolean isAvailable() {
        // Both conditions must hold, so in any other mode onExit shows nothing.
        return super.isAvailable() && game.getGameMode() == GameMode.UNLIMITED;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return LightControlsTutorial.class;
    }

    @Override
    public void onUpdate() {
        // Same point that onExit used, so repositioning keeps the message centred where it first
        // appeared.
        menu.positionDialog( menu.getWidth() / 2f, menu.getHeight() / 2f );
    }
}
