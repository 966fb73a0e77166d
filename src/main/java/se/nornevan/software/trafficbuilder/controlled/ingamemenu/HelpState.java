/*
 * Mode picker run before play: a level with exactly one mode picks it at once, otherwise the
 * ModeSelectPanel is shown for the player to choose. A choice only sets the mode and raises
 * chosen, and the next update opens StartState with Boolean.TRUE, so the switch never happens
 * inside onEnter or the panel callback.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.GameModePanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class HelpState extends GameState {
	private GameModePanel selector;
	private final DebugScreen mapViewport;
	private boolean chosen = false;
	
	private final GameModePanel.GameModeListener selectListener = new GameModePanel.GameModeListener() {
		@Override
		public void onModeSelected(GameMode modeData) {
			HelpState.this.selectLevel(modeData);
		}
	};
	
	public HelpState(DebugScreen mapHost, GameContext gameContext) {
		super(gameContext);
		this.mapViewport = mapHost;
	}
	
	@Override
	public void onEnter(Object attachment) {
		// Cleared on each entry so an earlier choice does not open StartState straight away.
		chosen = false;
		
		if(game.getMapEntry().getGameMode().getModes().length == 1)
			selectLevel(game.getMapEntry().getGameMode().getModes()[0]);
		else {
			if(selector == null)
				selector = mapViewport.getWorldView2().findActor(GameModePanel.class);
			
			selector.showModes(game.getMapEntry().getGameMode());
			selector.setListener(selectListener);
			mapViewport.getWorldView2().addWidget(selector);
		}
	}
	
	@Override
	public void onExit() {
		// The panel is fetched only for levels with several modes, so it may still be null here.
		if(selector != null) {
			selector.setListener((GameModePanel.GameModeListener) null);
			mapViewport.getWorldView2().removeActor(selector);
		}
	}
	
	private void selectLevel(GameMode modeData) {
		game.setMode(modeData);
		chosen = true;
	}
	
	@Override
	public void update(float delta) {
		if(chosen)
			switchWith(TrafficSignState.class, Boolean.TRUE);
	}
}
