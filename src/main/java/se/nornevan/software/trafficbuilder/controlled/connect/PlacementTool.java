/*
 * Shared flow for placing overlay elements. A BlopPanel of effectClass reports the element type
 * and a mode through its listener. Mode 1 sends taps to the base controller and shows the type as
 * the viewport's hover target. In any other mode, a tap at or above Game.MIN_PLACE_ZOOM places an
 * element: a fixed type attaches to the nearest accepting road element within 40 and replaces its
 * change listener, and any other type is created at the tap. Each new element joins the overlays,
 * drawables and markers with its parts selected. onCreated for an element runs only when the next
 * one is placed within the same activation.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.ChangeListener;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.editor.toolbar.BlopPanel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * Base class for tools that place overlay elements. While active, it shows the selector of
 * effectClass and lights the toggleable button, and onExit undoes both.
 */
public abstract class PlacementTool extends MapTouchController {

	private LanePanel settings;
	private BlopPanel selector;
	private final Class<? extends BlopPanel> effectClass;
	private final ToolItem toggleable;

	/**
	 * Null until the panel reports a type; while null, taps pass through to the base controller.
	 */
	private LightType currentElement;
	/**
	 * Cleared on entry, so the delayed onCreated call never crosses activations.
	 */
	private OverlayBase lastCreated;
	/**
	 * Mode 1 means taps pass through and the type is shown as hover target. The value is not reset
	 * on entry, so it carries over between activations.
	 */
	private int selectionMode = 0;
	private final BlopPanel.Listener selectionListener = new BlopPanel.Listener() {
		@Override
		public void onTypeChanged(LightType type) {
			currentElement = type;
			refreshTool();
			if (selectionMode == 1) {
				editor.getWorldView().getViewport().setHoverTarget(currentElement);
			}
		}
		
		@Override
		public void onIndexChanged(int mode) {
			selectionMode = mode;
			if (selectionMode == 1) {
				editor.getWorldView().getViewport().setHoverTarget(currentElement);
			} else {
				editor.getWorldView().getViewport().setHoverTarget(null);
			}
			refreshTool();
		}
	};

	public PlacementTool(DebugScreen debugScreen, GameContext context, 
			Class<? extends BlopPanel> effectClass, ToolItem toggleable) {
		super(debugScreen, context);
		this.effectClass = effectClass; 
		this.toggleable = toggleable;
	}

	@Override
	public void onEnter(Object o) {
		lastCreated = null;
		editor.getWorldView().getViewport().setMode(2);
		game.clearSelection();
		if (settings == null) {
			settings = editor.getWorldView2().findActor(LanePanel.class);
		}
		
		toggleable.setActive(true);

		if (selector == null) {
			selector = editor.getWorldView2().findActor(effectClass);
		}

		selector.setListener(selectionListener);
		editor.getWorldView2().addWidget(selector);
		// Restores the hover target, because selectionMode survives from the last activation.
		if (selectionMode == 1) {
			editor.getWorldView().getViewport().setHoverTarget(currentElement);
		}
		refreshTool();		
	}
	
	@Override
	public void onExit() {
		editor.getWorldView().getViewport().setMode(-5);
		toggleable.setActive(false);

		selector.setListener(null);
		editor.getWorldView2().removeActor(selector);
		editor.getWorldView().getViewport().setHoverTarget(null);
	}
	
	@Override
	public boolean onTapAt(float x, float y) {
		if (isPassThrough()) {
			return super.onTapAt(x, y);
		}
		// Below the minimum zoom, the tap is consumed without placing anything.
		if (editor.getWorldView().getZoom() >= Game.MIN_PLACE_ZOOM) {
			float worldX = editor.getProjection().screenToWorldX(x, y);
			float worldY = editor.getProjection().screenToWorldY(x, y);
			if (currentElement.isFixed()) {
				placeAt(worldX, worldY);
			} else {
				selectSignalGroup(currentElement.create(worldX, worldY));
			}
		}
		return true;
	}

	private void placeAt(float x, float y) {
		// Only the nearest route lane within 40 of the world point is considered, and placement
		// happens only if the type accepts it.
		RoadElement lane = findNearestRouteLane(x, y, game.getRoadElements(), 40.0F);
		if (lane != null && currentElement.accepts(lane)) {
			OverlayBase element = currentElement.create(x, y);
			if (element instanceof ChangeListener) {
				ChangeListener connector = (ChangeListener) element;
				ChangeListener existing = lane.getChangeListener();
				// A lane holds one change listener. The old one's parts leave the drawables and
				// both sides are unlinked before the new listener is linked.
				if (existing != null) {
					game.select(existing);
					Drawable[] existingParts = ((OverlayBase) existing).getParts();
					for (int i = 0; i < existingParts.length; i++) {
						game.getDrawables().remove(existingParts[i]);
					}
					existing.setNode(null);
					lane.setChangeListener(null);
				}								
				connector.setNode(lane);
				lane.setChangeListener(connector);
			}
			selectSignalGroup(element);
		}
	}

	private void selectSignalGroup(OverlayBase element) {
		if (lastCreated != null) {
			// The previous element's type runs onCreated only now, once a new element replaces it
			// as lastCreated.
			RoadElementFactory.getInstance().getElement(lastCreated.getType()).onCreated(lastCreated);
		}
		element.onCreated(RoadElementFactory.getInstance().getElement(element.getType()));
		// The element's power is set to the current zoom level.
		element.setPower(editor.getWorldView().getZoom());
		game.select(element);
		// Clearing right after selecting the element leaves only its parts selected after the loop
		// below.
		game.clearSelection();
		Drawable[] parts = element.getParts();
		for (int i = 0; i < parts.length; i++) {
			game.getDrawables().add(parts[i]);
			game.select(parts[i]);
		}
		SoundSettings.getInstance().play(SoundSettings.PLACE_SOUND);
		element.finish();
		// The element joins the map, and its points join those the editor picks.
		game.addOverlay(element);
		// The element's editor points become markers the editor can pick.
		game.getMarkers().addAll(java.util.Arrays.asList(element.getEditorPoints()));
		lastCreated = element;
		// The panel is told about the new element after it has fully joined the map.
		selector.applyBlopEvent(lastCreated);
	}

	private boolean isPassThrough() {
		return currentElement == null || selectionMode == 1;
	}

	private void refreshTool() {
		selector.selectBlopType(currentElement);
	}

}
