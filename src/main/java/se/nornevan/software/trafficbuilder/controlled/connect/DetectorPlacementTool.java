/*
 * Placement tool that places elements chosen in the LogicBlopPanel and lights the LanePanel's
 * logic button while active.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.editor.toolbar.LogicBlopPanel;

public class DetectorPlacementTool extends PlacementTool {

	public DetectorPlacementTool(DebugScreen debugScreen, GameContext context) {
		super(debugScreen, context, LogicBlopPanel.class,
				debugScreen.getWorldView2().findActor(LanePanel.class).getLogicButton());
	}

}
