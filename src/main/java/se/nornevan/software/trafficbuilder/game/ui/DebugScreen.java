/*
 * Map view screen that stacks overlays over the map and, in debug builds, a text readout of frame
 * timings, cursor position and world counts. Actors are added in paint order: backdrop, day
 * overlay, image container, night overlay, debug label, then a second ScreenStage, so each one
 * draws over the ones before it. setNightMode switches the night and day overlays as a pair, and
 * layoutChildren resizes every layer to the screen.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.Gdx;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.FrameStats;
import se.nornevan.software.trafficbuilder.menu.editor.HiddenPanel;

public class DebugScreen extends MapViewport {
	
	private final com.badlogic.gdx.scenes.scene2d.ui.Label debugText;
	private final com.badlogic.gdx.scenes.scene2d.Actor container;
	private final DimOverlay nightPanel;
	private final DimOverlay dayPanel;
	private final ScreenStage worldView2;
	private final HiddenPanel backdrop = new HiddenPanel();
	private Callback2 callback;
	
	public DebugScreen(GameContext world) {
		super(world);
		
		addActor(backdrop);
		
		// The day overlay uses 0.3f and starts hidden. The night overlay below uses 1f and starts
		// visible, so a new screen begins in night mode until setNightMode(false) is called.
		dayPanel = new DimOverlay(world, getProjection(), 0.3f);
		addActor(dayPanel);
		dayPanel.setVisible(false);

		container = new com.badlogic.gdx.scenes.scene2d.ui.Image();
		addActor(container);
		
		nightPanel = new DimOverlay(world, getProjection(), 1f);
		addActor(nightPanel);
		nightPanel.setVisible(true);
		
		debugText = new com.badlogic.gdx.scenes.scene2d.ui.Label(null, Assets.getInstance().arrowToggle);
		debugText.setColor(com.badlogic.gdx.graphics.Color.BLACK);
		addActor(debugText);
		
		// Added last, so it draws above the label and both overlays.
		worldView2 = new ScreenLoader(this, world);
		addActor(worldView2);
		
		startLayout();
		layoutChildren();
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		debugText.setPosition(0, getHeight() / 2);
		container.setSize(getWidth(), getHeight());
		// Laid out in unscaled units and then scaled, so its on-screen size matches the screen.
		// For example, with width 1200 and UI scale 2 it is laid out at 600 and drawn at 1200.
		worldView2.setSize(getWidth() / Game.getInstance().getUiScale(), getHeight() / Game.getInstance().getUiScale());
		worldView2.setScale(Game.getInstance().getUiScale());
		nightPanel.setSize(getWidth(), getHeight());
		dayPanel.setSize(getWidth(), getHeight());
		// Called only after every layer has its new size.
		clampView();
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float delta) {
		FrameStats stats = Game.getInstance().getStats();
		// The readout is rebuilt every frame only when Game.DEBUG holds; otherwise the label's
		// text is left untouched.
		if (Game.DEBUG) {
			// The cursor's screen coordinates are converted through the world view's projection
			// and shown as world x and y beside the raw cursor.
			float x = worldView.getProjection().screenToWorldX(Game.getInstance().getCursor().x, Game.getInstance().getCursor().y);
			float y = worldView.getProjection().screenToWorldY(Game.getInstance().getCursor().x, Game.getInstance().getCursor().y);

			debugText.setText("Version: " + Game.getInstance().getVersionCode() + " (" + Game.getInstance().getVersionName() + ")" +
								"\r\nWorld: " + (stats.getUpdateRate()) + " t/s" +
								"\r\nDevice FPS: " + stats.getFrameRate() +
								"\r\nUpdate time: " + stats.getStartTime() + " ms, dyn: " + stats.getEndTime() + " ms" +
								"\r\nRender time: " + stats.getLastFrameTime() + " ms" +
								"\r\nCursor: " + Game.getInstance().getCursor() + " (" + x + "," + y + ")" +
								"\r\nScreen (cm): " + Game.getInstance().getScreenWidthCm() + " x " + Game.getInstance().getScreenHeightCm() +
								"\r\nGDX FPS: " + Gdx.graphics.getFramesPerSecond() +
								"\r\nVehicles: " + gameState.getVehicles().size() + " (" + gameState.getVisibleVehicles().size() + ")" +
								"\r\nEffects: " + gameState.getEffects().size() + " (" + Units.format(gameState.getParticles().size()) + ")" +
								"\r\nSegments: " + gameState.getRoadElements().size() + " (" + Units.format(gameState.getNodes().size()) + ")" +
								"\r\nUpdate vehicle time: " + stats.getLastUpdateTime()
					);
		}
		// The text is set before super.draw, so this frame shows the current values.
		super.draw(batch, delta);
	}
	
	public com.badlogic.gdx.scenes.scene2d.Actor getContainer() {
		return container;
	}
	
	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	@Override
	public ScreenStage getWorldView2() {
		return worldView2;
	}

	/**
	 * After each call exactly one of the two overlays is visible.
	 */
	public void setNightMode(boolean nightMode) {
		nightPanel.setVisible(nightMode);
		dayPanel.setVisible(!nightMode);
	}

	public interface Callback2 {
		
	}
	
}
