/*
 * Edits the road node that is first in the selection and exits if that item is not a RoadNode.
 * Either panel's listener can remove every road segment linked to the node. The signal panel can
 * also merge a pass-through node's two segments into one, and the flow panel can pass the node to
 * ConnectionTool. On exit, the node's place in the traffic light node list is made to match
 * isLight.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.PrevLink;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.SignalEditPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.FlowEditorPanel;

/**
 * Edits a selected road node. Major nodes get the FlowEditorPanel, and other nodes get the
 * SignalEditPanel.
 */
public class TrackEditTool extends MapTouchController {

	private RoadNode selectedElement;
	private SignalEditPanel pointerTool;
	private FlowEditorPanel trackTool;
	private final SignalEditPanel.Listener pointerListener = new SignalEditPanel.Listener() {
		@Override
		public void onSelect(RoadNode element) {
			removeLinked(element);
		}

		@Override
		public void onMerge(RoadNode element) {
			// Merging needs exactly one previous and one next link; otherwise the tool just exits.
			if (element.getNextCount() == 1 && element.getPrevCount() == 1) {
				element.setMajorNode(false);
				game.getDrawables().remove(element);
				game.clearSelection();
				// pe1 is the segment of the node before, and pe2 the segment of the node after.
				RoadElement pe1 = element.getPrevLink(0).getNode().getSegment();
				RoadElement pe2 = element.getNextLink(0).getNode().getSegment();
				// move the nodes of the following segment into the preceding one
				for (int i1 = 0; i1 < pe2.getNodeCount(); i1++) {
					RoadNode n2 = pe2.getNode(i1);
					// Example: if pe2 holds nodes a, b and c, then a and b are moved to pe1, and b
					// and c are appended to it. a itself is not appended, and c keeps its own
					// segment.
					if (i1 < pe2.getNodeCount() - 1) {
						n2.setSegment(pe1);
					}
					if (i1 > 0) {
						pe1.addNode(n2);
					}
				}
				// pe2 leaves both the global road list and the list for its layer.
				game.getRoadElements().remove(pe2);
				game.getRoadsAtLevel(pe2.getLayer()).remove(pe2);
				// pe1 now spans from its own first node to pe2's last node.
				pe1.absorb(pe1.getFirstNode(), pe2.getLastNode());
			}
			switchHost(null, null, false);
		}
	};

	private final FlowEditorPanel.FlowListener trackListener = new FlowEditorPanel.FlowListener() {
		@Override
		public void onFlowSelected(RoadNode element) {
			removeLinked(element);
		}

		@Override
		public void onFlowEdited(RoadNode element) {
			// ConnectionTool receives the node as its onEnter argument and uses it as the starting
			// node.
			switchHost(ConnectionTool.class, element, false);
		}
	};

	public TrackEditTool(MapViewport viewport, GameContext context) {
		super(viewport, context);
	}
	
	@Override
	public void onEnter(Object o) {	
		if (game.getSelectedItems().isEmpty()) {
			switchHost(null, null, false);
			return;
		}

		if (trackTool == null) {
			trackTool = editor.getWorldView2().findActor(FlowEditorPanel.class);
		}	

		if (pointerTool == null) {
			pointerTool = editor.getWorldView2().findActor(SignalEditPanel.class);
		}	
		
		// A first selected item that is not a RoadNode sends control back.
		if (game.getSelectedItems().size() > 0 && game.getSelectedItems().get(0) instanceof RoadNode) {
			selectedElement = (RoadNode) game.getSelectedItems().get(0);
			if (selectedElement.isMajorNode()) {
				trackTool.setListener(trackListener);
				trackTool.setFlow(selectedElement);
				editor.getWorldView2().addWidget(trackTool);
			} else {				
				pointerTool.setListener(pointerListener);
				pointerTool.setNode(selectedElement);
				editor.getWorldView2().addWidget(pointerTool);				
			}
		} else {
			selectedElement = null;
			switchHost(null, null, false);
		}
	}

	@Override
	public void onExit() {
		// If no node was taken on entry, there is nothing to detach.
		if (selectedElement != null) {
			editor.getWorldView2().removeActor(pointerTool);
			pointerTool.setListener(null);
			trackTool.setListener(null);
			editor.getWorldView2().removeActor(trackTool);
			// Removing first and re-adding only when isLight makes the list follow the node's
			// current light state after editing.
			game.getTrafficLightNodes().remove(selectedElement);
			if (selectedElement.isLight()) {
				game.getTrafficLightNodes().add(selectedElement);			
			}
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

	private void removeLinked(RoadNode element) {
		game.clearSelection();
		// Each pass removes the segment on link 0, so these loops end only as removeRoad drops the
		// node's links.
		while (element.getPrevCount() > 0) {
			PrevLink prev = element.getPrevLink(0);
			RoadCurves.removeRoad(game, prev.getNode().getSegment());
		}
		while (element.getNextCount() > 0) {
			// Next links use the same PrevLink type as previous links.
			PrevLink prev = element.getNextLink(0);
			RoadCurves.removeRoad(game, prev.getNode().getSegment());
		}
		switchHost(null, null, false);
	}

	@Override
	public boolean isPersistent() {
		return true;
	}
	
}
