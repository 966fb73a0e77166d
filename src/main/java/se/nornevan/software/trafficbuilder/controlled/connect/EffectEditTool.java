/*
 * Edits one selected ControlProgram through the ControlProgramPanel. With nothing selected,
 * onEnter hands control back; with several items selected, it keeps effect null and shows no
 * panel. The panel's listener sets the phase that taps edit, or deletes the program and exits.
 * Taps away from traffic light nodes go to the base controller, and allowFallback chooses between
 * its onTapAt and a single tapAt.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ControlProgramPanel;

/**
 * Edits a single selected ControlProgram. Taps on light nodes go to the listener the selector
 * chose.
 */
public class EffectEditTool extends MapTouchController {

	private ControlProgram effect;
	private ControlProgram.Phase effectListener;
	private ControlProgramPanel effectTool;
	private final ControlProgramPanel.ControlProgramPanelListener effectSelectionListener = new ControlProgramPanel.ControlProgramPanelListener() {	

		@Override
		public void onStepSelected(ControlProgram.Phase listener) {
			effectListener = listener;
			// The program renders the connections of the chosen phase; onExit resets this to null.
			effect.setRenderConnections(effectListener);
		}
		

		@Override
		public void onItemChanged(ControlProgram toggle) {
			// "deletedEffect" is sent before the program's road group is removed, and the tool
			// then exits.
			sendMessage("deletedEffect", toggle);						
			RoadCurves.removeRoadGroup(game, toggle);
			switchHost(null, null, false);
		}
	};
	
	private final boolean allowFallback;

	public EffectEditTool(MapViewport viewport, GameContext context, boolean allowFallback) {
		super(viewport, context);
		this.allowFallback = allowFallback;
	}

	@Override
	public void onEnter(Object o) {
		game.clearEdit();
		// Cleared on each entry, so a phase from an earlier edit never receives taps.
		effectListener = null;
		
		if (game.getSelectedItems().isEmpty()) {
			switchHost(null, null, false);
			return;
		}

		if (effectTool == null) {
			effectTool = editor.getWorldView2().findActor(ControlProgramPanel.class);
		}
		
		if (game.getSelectedItems().size() == 1) {
			// Assumes the single selected item is a ControlProgram; the cast fails for any other
			// type.
			effect = (ControlProgram) game.getSelectedItems().get(0);
			// Phases are reset each time editing of this program starts.
			effect.resetPhases();
			effectTool.setListener(effectSelectionListener);
			effectTool.setItem(effect);
			editor.getWorldView2().addWidget(effectTool);
		} else {
			effect = null;
		}
	}

	@Override
	public void onExit() {
		game.clearEdit();
		// The panel is only fetched when onEnter gets past the empty-selection check.
		if (effectTool != null) {
			editor.getWorldView2().removeActor(effectTool);
			effectTool.setListener((ControlProgramPanel.ControlProgramPanelListener) null);
		}
		if (effect != null) {
			effect.setRenderConnections(null);
		}
	}
	
	@Override
	public boolean onTapAt(float x, float y) {
		RoadNode tapElement = findNearestTyped(editor.getProjection().screenToWorldX(x, y),
				editor.getProjection().screenToWorldY(x, y), game.getTrafficLightNodes(),
				40, editor.getWorldView().isSnapToGrid() ?
						editor.getWorldView().getViewport() : null);
		if (tapElement == null) {			
			// When the chosen base handler returns false, the tool exits and the tap counts as
			// handled. When the base handles it, false is returned.
			if ((allowFallback && !super.onTapAt(x, y)) ||
					(!allowFallback && !super.tapAt(x, y, 1))) {
				switchHost(null, null, false);
				return true;
			} else {
				return false;
			}
		} 

		// A light node tap does nothing until onToggle has set effectListener.
		if (effectListener == null) {
			return false;
		}
		effectListener.toggleLink(tapElement);
		// The panel refreshes its connection view after each toggle.
		effectTool.updateConnections();

		return true;
	}
	
	@Override
	public boolean isPersistent() {
		return true;
	}
	
}
