/*
 * Play screen with a SimpleToolbarMenu HUD that starts the hint chain at UnlimitedModeTutorial and
 * adds no scoring, game-over or speed ramp of its own. onEnter fetches the menu once, binds it,
 * wires the speed selector and attaches it to the map renderer. onExit collapses the menu and
 * clears those listeners so the shared widgets stop calling into this state.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.UnlimitedModeTutorial;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.SimpleToolbarMenu;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class TutorialState extends BaseStage {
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
	
	public TutorialState(DebugScreen gameScreen, GameContext gameContext) {
		super(gameScreen, gameContext);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		toolMenu.getSpeedSelector().setSelected(gameSpeed);
		replaceOverlay(UnlimitedModeTutorial.class);
	}

	@Override
	public void onEnter(Object attachment) {
		super.onEnter(attachment);
		
		if(toolMenu == null)
			toolMenu = editor.getWorldView2().findActor(SimpleToolbarMenu.class);
		
		// The last bind flag is true here, where ToolbarState passes false.
		toolMenu.getControlBar().updateButtons(game.isEditable(), false, true);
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
}
