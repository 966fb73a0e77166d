/*
 * Placement tool that places elements chosen in the DecorationBlopPanel and lights the LanePanel's
 * decoration button while active.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.editor.toolbar.DecorationBlopPanel;

public class SignalPlacementTool extends PlacementTool {

	public SignalPlacementTool(DebugScreen debugScreen, GameContext context) {
		super(debugScreen, context, DecorationBlopPanel.class, 
				debugScreen.getWorldView2().findActor(LanePanel.class).getDecorationButton());
	}

}
