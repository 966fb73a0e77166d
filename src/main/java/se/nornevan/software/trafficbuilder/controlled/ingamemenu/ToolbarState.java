/*
 * Timed play screen with a toolbar HUD. A crash, a moved vehicle or a hidden vehicle ends the run
 * by showing GameOverState, and vehicles reaching a goal earn points. As play time passes,
 * setEnabled ramps a speed multiplier up and a traffic distance multiplier down; updateLate
 * recomputes them each frame, and updateTrafficItems and toWorldDistance apply them. On entry the
 * shared ToolbarMenu is fetched once, bound to the game and attached to the map renderer, and
 * onExit detaches its listeners again.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.HighScoreTrafficTutorial;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.ToolbarMenu;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.world.effect.Effect;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class ToolbarState extends BaseStage {
	private ToolbarMenu toolMenu;
	/**
	 * After the forced call in onEnter, speedScaleVal lies in [1, 2.5] and trafficScaleVal in
	 * [0.33, 1].
	 */
	private float speedScaleVal, trafficScaleVal;
	
	private final ToolbarPanel.ToolbarListener speedListener = new ToolbarPanel.ToolbarListener() {
		@Override
		public void onSelected(int id) {
			// Choosing 0 while already paused resumes at speed 1; any other choice becomes the
			// speed directly, and the selector is then synced to the result.
			if(gameSpeed == 0 && id == 0)
				gameSpeed = 1;
			else
				gameSpeed = id;
			
			toolMenu.getSpeedSelector().setSelected(gameSpeed);
		}
	};
	
	public ToolbarState(DebugScreen gameScreen, GameContext gameContext) {
		super(gameScreen, gameContext);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		toolMenu.getSpeedSelector().setSelected(gameSpeed);
		// After the base start, the hint chain begins at HighScoreTrafficTutorial.
		replaceOverlay(HighScoreTrafficTutorial.class);
	}

	@Override
	public void onEnter(Object attachment) {
		super.onEnter(attachment);
		
		// The menu is fetched once and reused across entries.
		if(toolMenu == null)
			toolMenu = editor.getWorldView2().findActor(ToolbarMenu.class);
		
		toolMenu.getControlBar().updateButtons(game.isEditable(), false, false);
		toolMenu.setOnlineMap(game.getMapEntry() instanceof BrowseMapEntry);
		setButtonPanel(toolMenu.getControlBar());
		toolMenu.getScoreLabel().setScore(game.getScore().getTotal(), false);
		toolMenu.getTitleLabel().setText(game.getMapEntry().getTitle());
		toolMenu.getSubtitleLabel().setText(game.getMapEntry().getDescription());
		toolMenu.getSpeedSelector().setListener(speedListener);
		
		if(mapRenderer == null)
			mapRenderer = editor.getWorldView2().findActor(PopupLayouter.class);
		
		editor.getWorldView2().addWidget(mapRenderer);
		mapRenderer.setPopupLayer(toolMenu);
		
		// Forced, so the multipliers are recomputed from the current play time on every entry,
		// even if they reached their limits in an earlier run.
		setEnabled(true);
		toolMenu.resize(editor.getWorldView2().getWidth(), editor.getWorldView2().getHeight(), editor.getWorldView2().getScaleX());
	}

	@Override
	public void onExit() {
		super.onExit();
		
		toolMenu.reset();
		toolMenu.getControlBar().setListener((MainMenu.MainMenuListener) null);
		
		editor.getWorldView2().removeActor(mapRenderer);
		mapRenderer.setPopupLayer(null);
		toolMenu.getSpeedSelector().setListener((ToolbarPanel.ToolbarListener) null);
	}
	
	@Override
	protected void updateAfterSpawn(float delta) {
		setEnabled(false);
	}
	
	// Speed ramps up and traffic ramps down with the elapsed play time; force recomputes both
	private void setEnabled(boolean force) {
		long period = game.getSimulationClock().getTime() - game.getMapSettings().getStartTime();
		
		// Once speed reaches 2.5 and traffic reaches 0.33, non-forced calls skip the work. With
		// period 450, speed = 450/900 + 1 = 1.5 and traffic = 1 - 0.5 = 0.5; with period 1350,
		// speed is 2.5 and traffic is -0.5, which is clamped to 0.33.
		if(speedScaleVal < 2.5f || force) {
			speedScaleVal = (float) (period)/900f + 1f;
			if(speedScaleVal > 2.5f)
				speedScaleVal = 2.5f;
		}
		
		if(trafficScaleVal > 0.33f || force) {
			trafficScaleVal = 1 - ((float) (period)/900f);
			if(trafficScaleVal < 0.33f)
				trafficScaleVal = 0.33f;
		}
	}
	
	@Override
	protected void toWorldDistance(float distance) {
		// Distances shrink with the traffic multiplier: 100 at 0.5 becomes 50.
		super.toWorldDistance(distance * trafficScaleVal);
	}
	
	@Override
	protected void updateTrafficItems(float timeElapsedMS) {
		// Traffic time runs faster as the speed multiplier rises: 16 at 1.5 becomes 24.
		super.updateTrafficItems(timeElapsedMS * speedScaleVal);
	}
	
	@Override
	protected void registerVehicle(Vehicle vehicle) {
		super.registerVehicle(vehicle);
		
		// Runs after the base crash handling, which also tries the crash hint chain.
		switchTo(PauseState.class);
	}
	
	@Override
	protected void onVehicleMoved(Vehicle vehicle, RoadElement elementToOpen, RoadElement elementToClose) {
		super.onVehicleMoved(vehicle, elementToOpen, elementToClose);
		
		// Only goal elements score; the score label animates the new total and, when a vehicle is
		// given, a floating message shows the absolute point value.
		if(elementToOpen.isReachable()) {
			final int change = Game.goalPoints;
			final String msg = String.valueOf(Math.abs(change));
			game.getScore().add(change);
			
			toolMenu.getScoreLabel().setScore(game.getScore().getTotal(), true);
			
			if(vehicle != null)
				showVehicleMessage(vehicle, msg, Effect.SCORE, true);
		}
	}
	
	@Override
	protected void onEntityEvent(RoadNode vehicle, RoadSegmentState stopItem) {
		super.onEntityEvent(vehicle, stopItem);
		switchTo(PauseState.class);
	}
	
	@Override
	protected void onVehicleHidden(Vehicle vehicle) {
		super.onVehicleHidden(vehicle);
		switchTo(PauseState.class);
	}
}
