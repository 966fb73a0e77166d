/*
 * Opens LightPanel, shows tut_trafficLightCtrl at the height of the panel's phaser button, and
 * points to that button while the map view fits the world and highlights the lights. It then hands
 * over to TrafficLightButtonTutorial. Because isAvailable requires SIMULATOR mode, both the panel
 * opening and the rest of onExit happen only in that mode, whereas onEnter always hides the panel
 * and resets the map view.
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

public class TrafficLightControlTutorial extends BaseLevelState {

    public TrafficLightControlTutorial( GameContext t_gameContext, MapViewport t_viewport ) {
        super( Game.getInstance().trafficLightControlTutorial, t_gameContext, t_viewport );
    }

    @Override
    public void onExit( Object t_data ) {
        // the light panel is opened first so its button can be pointed at
        if( isAvailable() ) {
            manager.addActorOfType( LightPanel.class );
        }

        // super.onExit runs after the panel is open. The second isAvailable check guards the
        // message, the pointer and the map view changes.
        super.onExit( t_data );

        if( isAvailable() ) {
            Actor phaserButton = manager.findActor( LightPanel.class ).getPhaserButton();
            // The button's stage Y plus half of its getHeight() sets the height of both the message
            // and the pointer.
            float selectionY = Units.getStageY( phaserButton ) + phaserButton.getHeight() / 2f;
            // X is half of menu.getWidth() plus 100 when left-handed, or minus 100 otherwise; with
            // menu.getWidth() of 800 that gives 500 or 300.
            menu.showWithText( Strings.get( "tut_trafficLightCtrl" ), menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, this );
            levelData.fitWorld( true );
            levelData.getWorldView().setHighlight( true );
            onUpdate();
        }

    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Runs whatever the mode, so the panel is hidden and both map view settings are cleared
        // even when onExit did nothing.
        manager.removeActorOfType( LightPanel.class );
        levelData.fitWorld( false );
        levelData.getWorldView().setHighlight( false );
    }

    @Override
    public boolean isAvailable() {
        // Outside SIMULATOR mode this is false, so onExit neither opens the panel nor shows the
        // message.
        return super.isAvailable() && game.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public Class<? extends ReturnableState> getReturnTarget() {
        return TrafficLightButtonTutorial.class;
    }

    @Override
    public void onUpdate() {
        // Reads the phaser button from LightPanel again on each call, so the panel must still be
        // shown when this runs.
        Actor phaserButton = manager.findActor( LightPanel.class ).getPhaserButton();
        float selectionY = Units.getStageY( phaserButton ) + phaserButton.getHeight() / 2f;
        float lightX = Units.getStageX( phaserButton ) + phaserButton.getWidth() / 2f;
        // arrow runs from the hint box to the centre of the button
        menu.showAt( menu.getWidth() / 2f + ( Game.getInstance().isLeftHanded() ? 100 : -100 ), selectionY, lightX, selectionY );
    }
}
