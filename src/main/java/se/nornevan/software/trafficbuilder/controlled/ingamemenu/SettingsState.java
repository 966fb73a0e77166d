/*
 * Timed round screen without the camera fit or hint chain of BaseStage. On start every control
 * node's light is switched off and the speed is set to 3. Goals add points with no on-screen
 * feedback, and once the clock reaches the level's end time, updateLate prints the total and shows
 * FinalScoreState. The shared SimpleToolbarMenu is bound in onEnter and collapsed and detached in
 * onExit.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.SimpleToolbarMenu;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class SettingsState extends BaseScreen {
	private SimpleToolbarMenu toolMenu;
	
	private final ToolbarPanel.ToolbarListener toolbarListener = new ToolbarPanel.ToolbarListener() {
		@Override
		public void onSelected(int id) {
			// Choosing 0 while paused resumes at 1; otherwise the choice becomes the speed, and
			// the selector shows the outcome.
			if(gameSpeed == 0 && id == 0)
				gameSpeed = 1;
			else
				gameSpeed = id;
			
			toolMenu.getSpeedSelector().setSelected(gameSpeed);
		}
	};
	
	public SettingsState(DebugScreen gameScreen, GameContext gameContext) {
		super(gameScreen, gameContext);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		toolMenu.getSpeedSelector().setSelected(gameSpeed);
		
		// Every control node's light is deactivated for this mode.
		for(int i=0; i<game.getTrafficLightNodes().size(); i++)
			((RoadNode) game.getTrafficLightNodes().get(i)).getLight().setActive(false);
		
		gameSpeed = 3;
	}

	@Override
	public void onEnter(Object attachment) {
		super.onEnter(attachment);
		
		if(toolMenu == null)
			toolMenu = editor.getWorldView2().findActor(SimpleToolbarMenu.class);
		
		toolMenu.getControlBar().updateButtons(game.isEditable(), false, false);
		toolMenu.reset();
		setButtonPanel(toolMenu.getControlBar());
		toolMenu.getSpeedSelector().setListener(toolbarListener);
		
		if(mapRenderer == null)
			mapRenderer = editor.getWorldView2().findActor(PopupLayouter.class);
		
		editor.getWorldView2().addWidget(mapRenderer);
		mapRenderer.setPopupLayer(toolMenu);
	}

	@Override
	public void onExit() {
		super.onExit();
		
		toolMenu.collapse();
		toolMenu.getControlBar().setListener((MainMenu.MainMenuListener) null);
		
		editor.getWorldView2().removeActor(mapRenderer);
		mapRenderer.setPopupLayer(null);
		toolMenu.getSpeedSelector().setListener((ToolbarPanel.ToolbarListener) null);
	}
	
	@Override
	protected void onVehicleMoved(Vehicle vehicle, RoadElement elementToOpen, RoadElement elementToClose) {
		super.onVehicleMoved(vehicle, elementToOpen, elementToClose);
		
		if(elementToOpen.isReachable()) {
			// Goal points are added without updating a label or showing a vehicle message.
			final int change = Game.goalPoints;
			game.getScore().add(change);
		}
	}
	
	@Override
	protected void updateAfterSpawn(float delta) {
		// Checked every frame against the level's end time on the game clock.
		if(game.getSimulationClock().getTime() >= game.getMapSettings().getEndTime()) {
			System.out.println(">>>>>> SCORE :: " + game.getScore().getTotal());
			switchTo(ScoreState.class);
		}
	}
}
