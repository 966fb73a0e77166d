/*
 * Shows the tut_trafficLightHighlight message at the height of MainMenu's traffic light button,
 * points to that button, and then hands over to TrafficLightControlTutorial. While the step is
 * active, onExit makes the map view fit the world and highlight the lights; onEnter switches both
 * off. It has no game mode test of its own. onUpdate reads the button's position again on every
 * call.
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

public class TrafficLightHighlightTutorial extends BaseLevelState {

    public TrafficLightHighlightTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().trafficLightHighlightTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor trafficLightButton = manager.findActor( MainMenu.class ).getTrafficLightButton();

            // The button's stage Y plus half of its getHeight() is the height shared by the message
            // and the pointer.
            float selectionY = Units.getStageY( trafficLightButton ) + trafficLightButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 1200 that gives 700 or 500.
            menu.showWithText( Strings.get( "tut_trafficLightHighlight" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            levelData.fitWorld( true );
            levelData.getWorldView().setHighlight( true );
            // Drawn after showWithText so the pointer starts at the message point just used.
            onUpdate();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // These run even if onExit skipped its setup, so fitting and highlighting are always off
        // after this step.
        levelData.fitWorld( false );
        levelData.getWorldView().setHighlight( false );
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return TrafficLightControlTutorial.class;
    }

    @Override
    public void onUpdate() {
        Actor trafficLightButton = manager.findActor( MainMenu.class ).getTrafficLightButton();
        float selectionY = Units.getStageY( trafficLightButton ) + trafficLightButton.getHeight() / 2f;
        float lightX = Units.getStageX( trafficLightButton ) + trafficLightButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, lightX, selectionY );
    }

}
