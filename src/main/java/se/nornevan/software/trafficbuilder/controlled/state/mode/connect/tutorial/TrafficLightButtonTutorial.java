/*
 * Opens LightPanel, shows tut_trafficLightBtn at the height of the panel's connected button, and
 * points to that button while the map view fits the world and highlights the lights. end undoes
 * all three. nextScreen picks the following step from the session's game mode, so this step is
 * where the chain splits. Its own isActive is the base one, so it runs in every mode the base
 * state allows.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.LightPanel;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.Units;

public class TrafficLightButtonTutorial extends BaseLevelState {

    public TrafficLightButtonTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().trafficLightButtonTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void start( Object t_data ) {

        // the light panel is opened first so its button can be pointed at
        if( isActive() ) {
            uiManager.show( LightPanel.class );
        }

        // super.start runs only after the panel is open. The second isActive check then decides
        // whether the message, pointer and map view changes are applied.
        super.start( t_data );

        if( isActive() ) {
            Actor connectedButton = uiManager.get( LightPanel.class ).getConnectedButton();
            // The button's stage Y plus half of its l() sets the height used by both the message
            // and the pointer.
            float selectionY = Units.getStageY( connectedButton ) + connectedButton.getHeight() / 2f;
            // X is half of menu.k() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.k() of 800 that gives 500 or 300.
            menu.showMessage( Strings.get( "tut_trafficLightBtn" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            gameScreen.getMapView().fitWorld( true );
            gameScreen.getMapView().setLightsHighlighted( true );
            positionHint();
        }
    }

    @Override
    public void end() {
        super.end();
        // Hiding the panel and resetting the map view are unconditional, so end clears them even
        // when start did nothing.
        uiManager.hide( LightPanel.class );
        gameScreen.getMapView().fitWorld( false );
        gameScreen.getMapView().setLightsHighlighted( false );
    }

    @Override
    public Class<? extends ReturnableState> nextScreen() {
        // SIMULATOR leads to SimulatorTimeTutorial, REACH_GOAL to VehicleDispatchTutorial and
        // HIGH_SCORE to HighScoreTimeTutorial.
        if( session.getGameMode() == GameMode.SIMULATOR ) {
            return SimulatorTimeTutorial.class;

        }
        else if( session.getGameMode() == GameMode.REACH_GOAL ) {
            return VehicleDispatchTutorial.class;
        }
        else if( session.getGameMode() == GameMode.HIGH_SCORE ) {
            return HighScoreTimeTutorial.class;
        }
        // Reached for any other mode, for example UNLIMITED, so the caller receives null there.
        return null;
    }

    @Override
    public void positionHint() {
        // Reads the connected button from LightPanel again on each call, so the panel must still
        // be shown when this runs.
        Actor connectedButton = uiManager.get( LightPanel.class ).getConnectedButton();
        float selectionY = Units.getStageY( connectedButton ) + connectedButton.getHeight() / 2f;
        float lightX = Units.getStageX( connectedButton ) + connectedButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.pointAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, lightX, selectionY );
    }
}
