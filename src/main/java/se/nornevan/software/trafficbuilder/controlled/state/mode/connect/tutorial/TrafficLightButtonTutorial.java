/*
 * Opens LightPanel, shows tut_trafficLightBtn at the height of the panel's connected button, and
 * points to that button while the map view fits the world and highlights the lights. onEnter undoes
 * all three. getReturnTarget picks the following step from the session's game mode, so this step is
 * where the chain splits. Its own isAvailable is the base one, so it runs in every mode the base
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
    public void onExit( Object t_data ) {

        // the light panel is opened first so its button can be pointed at
        if( isAvailable() ) {
            manager.addActorOfType( LightPanel.class );
        }

        // super.onExit runs only after the panel is open. The second isAvailable check then decides
        // whether the message, pointer and map view changes are applied.
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor connectedButton = manager.findActor( LightPanel.class ).getConnectedButton();
            // The button's stage Y plus half of its getHeight() sets the height used by both the
            // message and the pointer.
            float selectionY = Units.getStageY( connectedButton ) + connectedButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 800 that gives 500 or 300.
            menu.showWithText( Strings.get( "tut_trafficLightBtn" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            levelData.fitWorld( true );
            levelData.getWorldView().setHighlight( true );
            onUpdate();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Hiding the panel and resetting the map view are unconditional, so onEnter clears them
        // even when onExit did nothing.
        manager.removeActorOfType( LightPanel.class );
        levelData.fitWorld( false );
        levelData.getWorldView().setHighlight( false );
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        // SIMULATOR leads to SimulatorTimeTutorial, REACH_GOAL to VehicleDispatchTutorial and
        // HIGH_SCORE to HighScoreTimeTutorial.
        if( game.getGameMode() == GameMode.SIMULATOR ) {
            return SimulatorTimeTutorial.class;

        }
        else if( game.getGameMode() == GameMode.REACH_GOAL ) {
            return VehicleDispatchTutorial.class;
        }
        else if( game.getGameMode() == GameMode.HIGH_SCORE ) {
            return HighScoreTimeTutorial.class;
        }
        // Reached for any other mode, for example UNLIMITED, so the caller receives null there.
        return null;
    }

    @Override
    public void onUpdate() {
        // Reads the connected button from LightPanel again on each call, so the panel must still
        // be shown when this runs.
        Actor connectedButton = manager.findActor( LightPanel.class ).getConnectedButton();
        float selectionY = Units.getStageY( connectedButton ) + connectedButton.getHeight() / 2f;
        float lightX = Units.getStageX( connectedButton ) + connectedButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, lightX, selectionY );
    }
}
