/*
 * Free-play screen with a ModeMenu HUD and two pop-up panels tracked by phase: 0 is normal play, 1
 * means the time menu is open from the time button, and 2 means the traffic scale menu is open
 * from the traffic button. Opening either panel saves gameSpeed, pauses at 0 and hides image frames;
 * onDismiss closes the panel, restores the saved speed and returns to phase 0. The traffic scale
 * also becomes speedMultiplier, which scales the time fed to updateTrafficItems. A spawn indicator
 * counts non-silent vehicles as they register.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.GameModeTutorial;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ImageFrame;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.game.ui.TimeMenu;
import se.nornevan.software.trafficbuilder.game.ui.TrafficScaleMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.ModeMenu;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;

public class ResultState extends BaseStage {
	private ModeMenu modeMenu;
	private TimeMenu timeMenu;
	private TrafficScaleMenu scaleMenu;
	/**
	 * savedSpeed holds the speed from before a panel paused the game, and onDismiss puts it back.
	 */
	private int phase = 0, savedSpeed;
	private float speedMultiplier;
	
	private final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Any open overlay is closed first so the time menu is the only thing on top.
			ResultState.this.activate((GameState) null, null, false);
			
			savedSpeed = gameSpeed;
			gameSpeed = 0;
			modeMenu.getSpeedSelector().setSelected(gameSpeed);
			phase = 1;
			
			modeMenu.collapse();
			timeMenu.bind(game.getSimulationClock(), game.getLighting(), game.getTimeControl());
			editor.getWorldView2().hideAll(ImageFrame.class);
			editor.getWorldView2().addWidget(timeMenu);
		}
	};
	
	private final TrafficScaleMenu.ScaleListener scaleListener = new TrafficScaleMenu.ScaleListener() {
		@Override
		public void onChanged(float scale) {
			// Every node is refreshed after the scale changes, and the multiplier then follows the
			// new scale.
			game.setTrafficScale(scale);
			
			for(int i=0; i<game.getNodes().size(); i++)
				((RoadNode) game.getNodes().get(i)).resetSpawnRates();
			
			refreshMultiplier();
		}
	};
	
	private final ToolbarPanel.ToolbarListener toolbarListener = new ToolbarPanel.ToolbarListener() {
		@Override
		public void onSelected(int id) {
			// Unlike the other toolbars, choosing 0 always pauses, even when already paused.
			gameSpeed = id;
			modeMenu.getSpeedSelector().setSelected(gameSpeed);
		}
	};
	
	public ResultState(DebugScreen gameScreen, GameContext gameContext) {
		super(gameScreen, gameContext);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		modeMenu.getSpawnIndicator().resetState();
		modeMenu.getSpeedSelector().setSelected(gameSpeed);
		countPressedKeys();
		// The hint chain starts at GameModeTutorial.
		replaceOverlay(GameModeTutorial.class);
	}

	@Override
	public void onEnter(Object attachment) {
		super.onEnter(attachment);
		
		// Every entry starts in normal play, with no panel open.
		phase = 0;
		
		if(modeMenu == null)
			modeMenu = editor.getWorldView2().findActor(ModeMenu.class);
		
		modeMenu.getControlBar().updateButtons(game.isEditable(), true, true);
		modeMenu.reset();
		setButtonPanel(modeMenu.getControlBar());
		// Paired with removeListener in onExit, so the button does nothing while this state is
		// inactive.
		modeMenu.getTimeButton().addListener(clickListener);
		modeMenu.getSpeedSelector().setListener(toolbarListener);
		
		if(timeMenu == null)
			timeMenu = editor.getWorldView2().findActor(TimeMenu.class);
		
		if(scaleMenu == null)
			scaleMenu = editor.getWorldView2().findActor(TrafficScaleMenu.class);
		
		scaleMenu.setListener(scaleListener);
		
		refreshMultiplier();
		
		if(mapRenderer == null)
			mapRenderer = editor.getWorldView2().findActor(PopupLayouter.class);
		
		editor.getWorldView2().addWidget(mapRenderer);
		mapRenderer.setPopupLayer(modeMenu);
	}
	
	@Override
	protected void advanceState(Object attachment) {
		// Back resets the whole state stack rather than handling one step.
		clearStack();
	}

	@Override
	public void onExit() {
		super.onExit();
		
		modeMenu.collapse();
		modeMenu.getControlBar().setListener((MainMenu.MainMenuListener) null);
		modeMenu.getTimeButton().removeListener(clickListener);
		modeMenu.getSpeedSelector().setListener((ToolbarPanel.ToolbarListener) null);
		scaleMenu.setListener((TrafficScaleMenu.ScaleListener) null);
		game.getMarkers().clear();
		
		editor.getWorldView2().removeActor(mapRenderer);
		mapRenderer.setPopupLayer(null);
	}
	
	@Override
	public boolean onDismiss() {
		// An open overlay gets the dismiss first and is closed if it accepts; either way false is
		// returned and phase is left unchanged.
		GameState openState = getCurrentState();
		if(openState != null) {
			if(openState.onDismiss()) {
				activate((GameState) null, null, false);
				return false;
			} else
				return false;
		}
		
		switch (phase) {
			case 0 : return super.onDismiss();
			// Closing a panel hides it, resets the menu, returns to phase 0, restores the saved
			// speed and shows image frames again; both panel cases return false.
			case 1 :
				editor.getWorldView2().removeActor(timeMenu);
				modeMenu.reset();
				phase = 0;
				
				gameSpeed = savedSpeed;
				modeMenu.getSpeedSelector().setSelected(gameSpeed);
				editor.getWorldView2().showAll(ImageFrame.class);
				
				return false;
			case 2 :
				editor.getWorldView2().removeActor(scaleMenu);
				modeMenu.reset();
				phase = 0;
				
				gameSpeed = savedSpeed;
				modeMenu.getSpeedSelector().setSelected(gameSpeed);
				editor.getWorldView2().showAll(ImageFrame.class);
				
				return false;
			default : return false;
		}
	}
	
	@Override
	protected void updateTrafficItems(float timeElapsedMS) {
		// With traffic scale 0.5, a 16 ms step advances traffic by 8 ms.
		super.updateTrafficItems(timeElapsedMS * speedMultiplier);
	}
	
	/**
	 * Called on entry and on every scale change, so the multiplier matches game.getTrafficScale()
	 * at those points.
	 */
	private void refreshMultiplier() {
		speedMultiplier = game.getTrafficScale();
	}
	
	protected void countPressedKeys() {
		phase = 0;
	}
	
	@Override
	protected GameState activate(GameState state, Object attachment, boolean popRecord) {
		// Only opening a real state resets phase. The panel openers call showWith(null) first and
		// set phase afterwards, so their phase survives.
		if(state != null) {
			phase = 0;
			countPressedKeys();
		}
		
		return super.activate(state, attachment, popRecord);
	}
	
	@Override
	protected void onRetry() {
		super.onRetry();
		
		activate((GameState) null, null, false);
		
		savedSpeed = gameSpeed;
		gameSpeed = 0;
		modeMenu.getSpeedSelector().setSelected(gameSpeed);
		phase = 2;
		modeMenu.collapse();
		
		// The panel opens at the current traffic scale.
		scaleMenu.setScale(game.getTrafficScale());
		editor.getWorldView2().hideAll(ImageFrame.class);
		editor.getWorldView2().addWidget(scaleMenu);
	}
	
	@Override
	protected void onVehicleDestroyed(Vehicle vehicle) {
		super.onVehicleDestroyed(vehicle);
		
		// Silent vehicles are not counted; physics vehicles are counted apart from the others.
		if(!vehicle.isSilent()) {
			if(vehicle instanceof PhysicsVehicle)
				modeMenu.getSpawnIndicator().countPed();
			else
				modeMenu.getSpawnIndicator().countCar();
		}
	}
	
	@Override
	protected void updateAfterSpawn(float delta) {
		super.updateAfterSpawn(delta);
		
		modeMenu.getSpawnIndicator().update(delta);
	}
	
	/**
	 * Left empty, so the distance passed here is ignored and the base handling never runs.
	 */
	@Override
	protected void toWorldDistance(float distance) {
	}
}
