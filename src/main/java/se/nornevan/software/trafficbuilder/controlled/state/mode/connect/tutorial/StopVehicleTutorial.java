/*
 * Shows the tut_stopVehicle message at the height of MainMenu's stop button and points from the
 * message to that button, then hands over to TrafficLightHighlightTutorial. While the step is
 * active, onExit also makes the map view fit the world and keep auto-fitting. onEnter turns both
 * off again. onUpdate reads the button's position again on every call, so the pointer follows the
 * button if it moves.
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

public class StopVehicleTutorial extends BaseLevelState {

    public StopVehicleTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().stopVehicleTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor stopButton = manager.findActor( MainMenu.class ).getStopButton();
            // Y is the button's stage Y plus half of its getHeight(); the message and the pointer
            // both use this value.
            float selectionY = Units.getStageY( stopButton ) + stopButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 800 that gives 500 or 300.
            menu.showWithText( Strings.get( "tut_stopVehicle" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            levelData.fitWorld( true );
            levelData.setAutoFit( true );
            // Called after showWithText so the pointer is drawn for the message that was just
            // shown.
            onUpdate();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // These calls run even when onExit skipped its setup because the step was inactive, so the
        // map view always leaves this step with both settings off.
        levelData.fitWorld( false );
        levelData.setAutoFit( false );
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return TrafficLightHighlightTutorial.class;
    }

    @Override
    public void onUpdate() {
        Actor stopButton = manager.findActor( MainMenu.class ).getStopButton();
        float selectionY = Units.getStageY( stopButton ) + stopButton.getHeight() / 2f;
        float buttonX = Units.getStageX( stopButton ) + stopButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, buttonX, selectionY );
    }

}
