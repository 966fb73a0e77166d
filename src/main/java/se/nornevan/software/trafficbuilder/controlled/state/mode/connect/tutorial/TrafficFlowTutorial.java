/*
 * Shows the tut_trafficFlow message at the height of MainMenu's traffic scale button and points to
 * that button, then hands over to TrafficInfoTutorial. Unlike the neighbouring steps, it leaves
 * the map view alone and does not override onEnter. It needs SIMULATOR mode: isAvailable adds that
 * test, and onExit uses it.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.input.BaseLevelState;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.Units;

public class TrafficFlowTutorial extends BaseLevelState {

    public TrafficFlowTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().trafficFlowTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor trafficScaleButton = manager.findActor( MainMenu.class ).getTrafficScaleButton();

            // The button's stage Y plus half of its getHeight() sets the shared height of the
            // message and the pointer.
            float selectionY = Units.getStageY( trafficScaleButton ) + trafficScaleButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 1000 that gives 600 or 400.
            menu.showWithText( Strings.get( "tut_trafficFlow" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            // Draws the pointer from the point just passed to showWithText to the button.
            onUpdate();
        }
    }

    @Override
    public boolean isAvailable() {
        // In any mode other than SIMULATOR this returns false, so onExit shows nothing.
        return super.isAvailable() && game.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return TrafficInfoTutorial.class;
    }

    @Override
    public void onUpdate() {
        Actor trafficScaleButton = manager.findActor( MainMenu.class ).getTrafficScaleButton();
        float selectionY = Units.getStageY( trafficScaleButton ) + trafficScaleButton.getHeight() / 2f;
        float buttonX = Units.getStageX( trafficScaleButton ) + trafficScaleButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, buttonX, selectionY );
    }
}
