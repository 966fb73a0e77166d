/*
 * Pause menu state: on entry it shows the shared PauseMenu and routes its buttons to actions on
 * the game, and on exit it hides the menu and clears the listener.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.mapfile.HighscoreSubmitter;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.OptionsPanel;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.PauseMenu;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class ExitState extends GameState {
	private PauseMenu pauseMenu;
	
	private final PauseMenu.PauseListener pauseListener = new PauseMenu.PauseListener() {
		// Exit and restart both save play stats before sending their signal; restart then also
		// leaves the pause menu.
		@Override
		public void onExit() {
			HighscoreSubmitter.submit(ExitState.this.game);
			ExitState.this.sendSignal("stopplaying");
		}
		
		@Override
		public void onContinue() {
			ExitState.this.requestExit();
		}
		
		@Override
		public void onRestart() {
			HighscoreSubmitter.submit(ExitState.this.game);
			ExitState.this.sendSignal("restart");
			ExitState.this.requestExit();
		}
		
		@Override
		public void onBuild() {
			ExitState.this.switchWith(TrafficSignState.class, Boolean.FALSE);
		}
		
		@Override
		public void onSettings() {
			ExitState.this.switchTo(OptionsPanel.class);
		}
	};
	
	private final DebugScreen sceneHost;
	
	public ExitState(DebugScreen sceneHost, GameContext gameContext) {
		super(gameContext);
		this.sceneHost = sceneHost;
	}
	
	@Override
	public void onEnter(Object attachment) {
		// Fetched once and reused on later entries.
		if(pauseMenu == null)
			pauseMenu = sceneHost.getWorldView2().findActor(PauseMenu.class);
		
		sceneHost.getWorldView2().addWidget(pauseMenu);
		pauseMenu.updateButtons(game.isEditable());
		pauseMenu.setListener(pauseListener);
	}
	
	@Override
	public void onExit() {
		sceneHost.getWorldView2().removeActor(pauseMenu);
		// Clearing the listener stops the shared menu from calling back into this state after it
		// has exited.
		pauseMenu.setListener((PauseMenu.PauseListener) null);
	}
}
