/*
 * Edits the overlay behind the first selected item, taken either directly or as the owner of a
 * PointProxy. It uses the ConfigPanel class named by the overlay's type. Through the panel's
 * listener, the overlay can be removed with its road group, or moved one place earlier or later in
 * the game's overlay list followed by a re-sort. On exit, the type's onCreated runs on the edited
 * overlay. Taps the base controller does not handle end the tool.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.roadside.PointProxy;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;

public class ElementEditTool extends MapTouchController {

	protected OverlayBase current;
	private ConfigPanel selectionTool;
	private final ConfigPanel.ConfigPanelListener selectionListener = new ConfigPanel.ConfigPanelListener() {
		@Override
		public void onSelect(OverlayBase element) {
			// onSelect removes the overlay's road group and leaves the tool.
			RoadCurves.removeRoadGroup(game, element);
			switchHost(null, null, false);
		}
		
		@Override
		public void onEdit(OverlayBase element) {
			List<OverlayBase> list = game.getOverlays();
			int index = list.indexOf(element);
			// Moves the overlay one place earlier; the first overlay or one not in the list (index
			// -1) is left alone. Example: index 3 is removed and reinserted at 2.
			if (index > 0) {
				list.remove(index);
				list.add(--index, element);
				editor.sortAndRefresh();
			}
		}
		
		@Override
		public void onDelete(OverlayBase element) {
			List<OverlayBase> list = game.getOverlays();
			int index = list.indexOf(element);	
			// Moves the overlay one place later; the last overlay or one not in the list is left
			// alone. Example: with size 5, index 3 moves to 4.
			if (index > -1 && index < list.size() - 1) {				
				list.remove(index);
				list.add(++index, element);
				editor.sortAndRefresh();
			}
		}
	};

	public ElementEditTool(MapViewport debugScreen, GameContext context) {
		super(debugScreen, context);
	}

	@Override
	public void onEnter(Object o) {
		game.clearHighlights();
		current = null;
		if (game.getSelectedItems().isEmpty()) {
			switchHost(null, null, false);
			return;
		}
		if (!game.getSelectedItems().isEmpty()) {
			if (game.getSelectedItems().get(0) instanceof OverlayBase) {
				current = (OverlayBase) game.getSelectedItems().get(0);
			} else if (game.getSelectedItems().get(0) instanceof PointProxy) {
				// A picked point handle resolves to the overlay that owns it.
				current = ((PointProxy) game.getSelectedItems().get(0)).getOwner();
			} else {
				switchHost(null, null, false);
				return;
			}

			// The panel class comes from the overlay's type, so different overlay types get
			// different panels.
			selectionTool = editor.getWorldView2().findActor(current.getType().getSelectorClass());
			selectionTool.setListener(selectionListener);
			selectionTool.setItem(current);
			editor.getWorldView2().addWidget(selectionTool);
		} else {
			current = null;
		}		
	}
	
	@Override
	public boolean onTapAt(float x, float y) {
		if (!super.onTapAt(x, y)) {
			switchHost(null, null, false);
			return true;
		}
		return false;
	}
	
	@Override
	public void onExit() {
		game.clearHighlights();
		
		editor.getWorldView2().removeActor(selectionTool);
		if (selectionTool != null) {
			selectionTool.setListener(null);
		}
		
		if (current != null) {
			// On exit, the type's onCreated runs again on the edited overlay, in the same way
			// PlacementTool finalises the element it placed before.
			RoadElementFactory.getInstance().getElement(current.getType()).onCreated(current);
		}
	}
	
	@Override
	public boolean isPersistent() {
		return true;
	}
	
}
