/*
 * Shared base for the in-game play screens. On start it animates the camera so the level bounds
 * fill the view. On entry it rebuilds the active marker list from map objects on one layer mask,
 * and it walks a chain of tutorial overlays shown as hints. Opening a returnable overlay pauses
 * the game by setting gameSpeed to 0, and closing one sets it back to 1. The cameraFitter tween is
 * started in onStart, advanced on each HUD update and finished as soon as the user pans, so a
 * manual pan is not fought by the fit animation.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.build.ReturnableState;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.CrashTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.GameModeTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.HighScoreTimeTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.HighScoreTrafficTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.LightControlsTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.MapControlsTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.ReachGoalTimeTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.ReachGoalTrafficTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.SimulatorTimeTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.StopVehicleTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.TrafficFlowTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.TrafficInfoTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.TrafficLightButtonTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.TrafficLightControlTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.TrafficLightHighlightTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.UnlimitedModeTutorial;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.VehicleDispatchTutorial;
import se.nornevan.software.trafficbuilder.ui.widgets.ActorTween;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.model.map.objects.TouchMarker;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public abstract class BaseStage extends BaseScreen {
	/**
	 * Camera fit animation, shared by onStart (start), updateHud (advance) and panCamera (finish).
	 */
	private final ActorTween cameraFitter = new ActorTween();
	
	public BaseStage(MapViewport mapViewport, GameContext gameContext) {
		super(mapViewport, gameContext);
		
		// Each tutorial overlay is registered here so getState in replaceOverlay can resolve it; a
		// type that getState does not find is skipped without showing anything.
		registerState(new GameModeTutorial(gameContext, mapViewport));
		registerState(new ReachGoalTrafficTutorial(gameContext, mapViewport));
		registerState(new UnlimitedModeTutorial(gameContext, mapViewport));
		registerState(new HighScoreTrafficTutorial(gameContext, mapViewport));
		registerState(new TrafficFlowTutorial(gameContext, mapViewport));
		registerState(new TrafficInfoTutorial(gameContext, mapViewport));
		registerState(new TrafficLightHighlightTutorial(gameContext, mapViewport));
		registerState(new TrafficLightControlTutorial(gameContext, mapViewport));
		registerState(new TrafficLightButtonTutorial(gameContext, mapViewport));
		registerState(new SimulatorTimeTutorial(gameContext, mapViewport));
		registerState(new ReachGoalTimeTutorial(gameContext, mapViewport));
		registerState(new VehicleDispatchTutorial(gameContext, mapViewport));
		registerState(new StopVehicleTutorial(gameContext, mapViewport));
		registerState(new HighScoreTimeTutorial(gameContext, mapViewport));
		registerState(new CrashTutorial(gameContext, mapViewport));
		registerState(new MapControlsTutorial(gameContext, mapViewport));
		registerState(new LightControlsTutorial(gameContext, mapViewport));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(!Game.settingsPanel) {
			// Zoom so that the level bounds fill the screen and animate the camera there
			float initialZoom = editor.getWorldView().getZoom();
			
			float minX = editor.getProjection().toScreenX(game.getMapSettings().getTopLeft().x);
			float maxX = editor.getProjection().toScreenX(game.getMapSettings().getBottomRight().x);
			
			float hZoom = 1;
			// A horizontal factor is computed only when the level's left edge lies right of the
			// screen's left or its right edge lies left of the screen's right; e.g. width 800 with
			// minX 100 and maxX 500 gives hZoom = 800 / 400 = 2, otherwise hZoom stays 1.
			if(minX > 0 || maxX < editor.getWidth())
				hZoom = editor.getWidth() / Math.abs(maxX - minX);
			
			float minY = editor.getProjection().toScreenY(game.getMapSettings().getTopLeft().y);
			float maxY = editor.getProjection().toScreenY(game.getMapSettings().getBottomRight().y);
			
			float vZoom = 1;
			if(minY > 0 || maxY < editor.getHeight())
				vZoom = editor.getHeight() / Math.abs(maxY - minY);
			
			// The larger of the two factors wins, so hZoom 2 and vZoom 1.5 zoom by 2.
			float zoom = Math.max(hZoom, vZoom);
			
			// World point under the screen centre, used as the pivot for the zoom offset.
			float transform_x = editor.getProjection().toNormalizedX(editor.getWidth()/2f);
			float transform_y = editor.getProjection().toNormalizedY(editor.getHeight()/2f);
			
			// Target zoom is relative to the current camera zoom: factor 2 at camera zoom 1 gives
			// a target of 2.
			final float result = zoom * editor.getWorldView().getZoom();
			// The offset grows with the zoom change: centre world x 200, initial zoom 1 and target
			// 2 give translate_x = -(200 * 1) = -200.
			final float translate_x = -(transform_x * (result - initialZoom));
			final float translate_y = -(transform_y * (result - initialZoom));
			
			editor.getWorldView().setZoom(result);
			
			// The camera is left at its starting zoom so the tween animates from initialZoom to
			// result, with duration 1.4.
			editor.getWorldView().setZoom(initialZoom);
			cameraFitter.start(editor.getWorldView(), result, translate_x, translate_y, 1.4f);
		}
	}
	
	@Override
	protected void updateHud(float delta) {
		super.updateHud(delta);
		
		// Advanced only while not done, so a finished tween stops driving the camera.
		if(!cameraFitter.isFinished())
			cameraFitter.update(delta);
	}
	
	@Override
	public void onEnter(Object attachment) {
		// Server data may not be loaded yet, so it is null-checked before the ads flag is read;
		// ads hidden here are shown again in onExit under the same condition.
		if(ApiService.getInstance().getServerData() != null && ApiService.getInstance().getServerData().isHideAdsIngame())
			AccountManager.getInstance().getView().hideAds();
		
		super.onEnter(attachment);
		
		editor.setAutoFit(true);
		
		// Active markers are rebuilt from scratch on every entry, so markers from an earlier visit
		// do not linger.
		game.getMarkers().clear();
		// Only objects whose layer bits share a bit with this mask contribute markers: layers 65
		// gives 65 & 64 = 64 and is included, layers 3 gives 0 and is skipped.
		editor.getWorldView().getViewport().setMode(64);
		
		for(int i=0; i<game.getOverlays().size(); i++)
			if((((OverlayBase) game.getOverlays().get(i)).getCollisionMask() & editor.getWorldView().getViewport().getLevel()) != 0) {
				Marker[] markers = ((OverlayBase) game.getOverlays().get(i)).getEditorPoints();
				for(int j=0; j<markers.length; j++)
					game.getMarkers().add(markers[j]);
			}
	}
	
	@Override
	public void onExit() {
		if(ApiService.getInstance().getServerData() != null && ApiService.getInstance().getServerData().isHideAdsIngame())
			AccountManager.getInstance().getView().showAds();
		
		super.onExit();
	}
	
	/**
	 * If the given overlay should show, it is shown; otherwise its follow-up is tried the same
	 * way, recursively. Nothing happens when hints are disabled or getState finds no overlay for
	 * the type.
	 */
	public void replaceOverlay(Class<? extends ReturnableState> overlayType) {
		if(Game.getInstance().isHintsEnabled()) {
			ReturnableState overlay = getState(overlayType);
			
			if(overlay != null) {
				if(overlay.isAvailable())
					showState(overlayType);
				else
					replaceOverlay(overlay.getReturnTarget());
			}
		}
	}
	
	@Override
	public boolean onTapAt(float screenX, float screenY) {
		// Map items get the tap first; the screen's own handling runs only when tapItems reports
		// it did not consume the tap.
		return tapAt(screenX, screenY, 1) ||
			   super.onTapAt(screenX, screenY);
	}
	
	@Override
	protected boolean selectItem(float x, float y, Marker s) {
		// Touch markers handle their own touch and consume the tap, so the base marker handling
		// never sees them.
		if(s instanceof TouchMarker) {
			((TouchMarker) s).onTouch(x, y);
			
			return true;
		}
		
		return super.selectItem(x, y, s);
	}
	
	@Override
	protected GameState showRegistered(Class<? extends GameState> classToOpen, Object enterWith, boolean popRecord) {
		// Pause while a returnable overlay opens, resume when one closes
		if(classToOpen == null && getCurrentState() instanceof ReturnableState)
			gameSpeed = 1;
		else if(classToOpen != null && ReturnableState.class.isAssignableFrom(classToOpen))
			gameSpeed = 0;
		
		// The speed changes before the base class switches states, while getCurrentState still
		// reports the closing overlay; resuming always sets 1, not the speed in effect before the
		// pause.
		return super.showRegistered(classToOpen, enterWith, popRecord);
	}
	
	@Override
	protected void registerVehicle(Vehicle vehicle) {
		super.registerVehicle(vehicle);
		
		// After the base crash handling, the hint chain starting at CrashTutorial is tried.
		replaceOverlay(CrashTutorial.class);
	}
	
	@Override
	protected void panCamera(float startX, float startY, float endX, float endY) {
		// Finishing the fit tween first stops it from overriding the user's pan on later HUD
		// updates.
		cameraFitter.finish();
		super.panCamera(startX, startY, endX, endY);
	}
}
