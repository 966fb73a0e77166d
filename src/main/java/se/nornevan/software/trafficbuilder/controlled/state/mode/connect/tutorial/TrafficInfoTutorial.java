/*
 * Shows the tut_trafficInfo message at the height of MainMenu's info button, points to that
 * button, and then hands over to StopVehicleTutorial. While the step is active, onExit makes the
 * map view fit the world and keep auto-fitting; onEnter turns both off again. It adds no game mode
 * test of its own, so it runs whenever the base state is active.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.Units;

public class TrafficInfoTutorial extends BaseLevelState {

    public TrafficInfoTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().trafficInfoTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor infoButton = manager.findActor( MainMenu.class ).getInfoButton();
            // The button's stage Y plus half of its getHeight() sets the height of both the
            // message and the pointer.
            float selectionY = Units.getStageY( infoButton ) + infoButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 600 that gives 400 or 200.
            menu.showWithText( Strings.get( "tut_trafficInfo" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            levelData.fitWorld( true );
            levelData.setAutoFit( true );
            // Runs after showWithText so the pointer belongs to the message just shown.
            onUpdate();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // These calls are not guarded by isAvailable, so both settings are cleared even when onExit
        // set nothing.
        levelData.fitWorld( false );
        levelData.setAutoFit( false );
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return StopVehicleTutorial.class;
    }

    @Override
    public void onUpdate() {
        Actor infoButton = manager.findActor( MainMenu.class ).getInfoButton();
        float selectionY = Units.getStageY( infoButton ) + infoButton.getHeight() / 2f;
        float buttonX = Units.getStageX( infoButton ) + infoButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, buttonX, selectionY );
    }
}
