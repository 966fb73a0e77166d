/*
 * Map tool for pointing a road chain at a destination. Given a RoadNode, onEnter collects the
 * chain around it by walking pathFinder from the node in each direction, selects that chain, and
 * passes its root node to the DestinationSelector. The selector's listener records the chosen
 * Destination. A tap on a chain end of the same class as the starting node either sets that
 * destination's node to the end of the tapped chain or clears it when it already ends there.
 * resetStack rebuilds the selection and the PathRenderer contents after every such change and
 * after each pan or zoom.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.NeighbourWalker;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.ramp.ZeroTypeWalker;
import se.nornevan.software.trafficbuilder.controlled.ramp.ZeroWidthWalker;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.core.element.PathRenderer;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.road.node.Destination;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.DestinationSelector;

public class ConnectionTool extends MapTouchController {

	/**
	 * Looked up lazily on first entry and reused afterwards.
	 */
	private DestinationSelector selector;
	private RoadNode firstElement;
	private RoadNode lastElement;
	/**
	 * The Destination picked in the selector, or null when none is picked.
	 */
	private Destination selectedRoad;	
	/**
	 * pathFinder builds the chain in onEnter; pathExpander only follows chains to their last node
	 * in onTapAt and resetStack.
	 */
	private final NeighbourWalker pathFinder = new ZeroWidthWalker();
	private final NeighbourWalker pathExpander = new ZeroTypeWalker();
	/**
	 * Ordered as: nodes from the first walk, then firstElement, then nodes from the second walk.
	 * resetStack takes its middle entry as the start of the direction.
	 */
	private final List<RoadNode> selection = new ArrayList<RoadNode>();
	private final PathRenderer renderer;

	private final DestinationSelector.Listener selectionListener = new DestinationSelector.Listener() {		
		
		@Override
		public void onDestinationSelected(Destination r) {
			selectedRoad = r;
			resetStack();
		}

		@Override
		public void onSelectionCleared() {
			selectedRoad = null;
			resetStack();
		}
	};
	
	public ConnectionTool(MapViewport viewport, GameContext context) {
		super(viewport, context);
		renderer = new PathRenderer(viewport.getProjection());
	}

	@Override
	public void onEnter(Object o) {
		if (selector == null) {
			selector = editor.getWorldView2().findActor(DestinationSelector.class);
		}
		
		// Registered on entry and removed again in onExit, so the renderer draws only while this
		// tool is active.
		game.getRenderers().add(renderer);

		selector.setListener(selectionListener);
		editor.getWorldView2().addWidget(selector);
		
		selection.clear();
		// setTarget below unchecks every destination without telling the listener.
		selectedRoad = null;
		if (o instanceof RoadNode) {
			firstElement = (RoadNode) o;
			pathFinder.start(firstElement, true, true);
			RoadNode node;
			while ((node = pathFinder.getNext2()) != null) {
				selection.add(node);
				game.select((Drawable) node);
			}
			// firstElement itself is never returned by the walker, so it is added here between the
			// two walks.
			selection.add(firstElement);
			pathFinder.start(firstElement, false, true);
			while ((node = pathFinder.getNext2()) != null) {
				selection.add(node);
				game.select((Drawable) node);
			}

			// The root node is what the selector edits, and resetStack draws only when this node
			// has custom destinations.
			lastElement = RoadCurves.findRootNode(firstElement);
			selector.setTarget(lastElement);
		} else {
			firstElement = null;
		}
	}

	@Override
	public void onExit() {
		selector.setListener(null);		
		editor.getWorldView2().removeActor(selector);
		renderer.release();
		game.getRenderers().remove(renderer);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (firstElement == null) {
			// Without a starting node, every update hands control back.
			switchHost(null, null, false);
		}
	}

	@Override
	public boolean onTapAt(float x, float y) {
		RoadNode tapElement = findNearestTyped(editor.getProjection().screenToWorldX(x, y),
				editor.getProjection().screenToWorldY(x, y), game.getNodes(),
				40, editor.getWorldView().getViewport());
		// Only nodes within 40 that have no next links, and whose runtime class matches the
		// starting node exactly, count as targets.
		if (tapElement != null && tapElement.getNextCount() == 0 && tapElement.getClass() == firstElement.getClass()) {						
			// follow both chains to their ends before comparing
			pathExpander.start(tapElement, false, true);
			RoadNode node;
			while ((node = pathExpander.getNext2()) != null) {
				// tapElement ends as the last node the walker yields, or stays the tapped node if
				// the walker yields none.
				tapElement = node;
			}
			if (selectedRoad == null) {
				// The tap is still consumed when no destination is selected.
				return true;
			}
			RoadNode destination = selectedRoad.getNode();
			if (destination != null) {
				pathExpander.start(destination, false, true);
				while ((node = pathExpander.getNext2()) != null) {
					destination = node;
				}
			}
			// Comparing chain ends makes the tap a toggle: tapping anywhere that leads to the
			// current end clears the destination, and tapping any other end points the destination
			// there.
			if (destination == tapElement) {
				selectedRoad.setNode(null);
			} else {
				selectedRoad.setNode(tapElement);
			}
			resetStack();
			return true;
		}		
		// A tap the base controller does not handle ends the tool.
		if (!super.onTapAt(x, y)) {
			switchHost(null, null, false);
			return true;
		}
		return false;
	}

	/**
	 * Always restores the chain selection. Drawing is added only when a destination with a node is
	 * selected and the root node allows custom destinations.
	 */
	private void resetStack() {
		renderer.release();
		game.clearSelection();
		for (int i = 0; i < selection.size(); i++) {
			game.select((Drawable) selection.get(i));
		}
		
		if (selectedRoad == null || selectedRoad.getNode() == null || !lastElement.isCustomDestinations()) {
			return;
		}

		RoadNode node;
		// One direction is shared by every drawn node; for example, with 5 selected nodes it runs
		// from index 2 toward the destination node.
		Vector2 dir = Geometry.computeDirection(selection.get(selection.size() / 2), selectedRoad.getNode());		
		for (int i = 0; i < selection.size(); i++) {
			renderer.add(selection.get(i), dir);
		}

		game.select((Drawable) selectedRoad.getNode());
		renderer.add(selectedRoad.getNode(), dir);
		// The destination node's chain is walked both ways, so its whole chain is selected and
		// drawn.
		pathExpander.start(selectedRoad.getNode(), true, true);
		while ((node = pathExpander.getNext2()) != null) {
			game.select((Drawable) node);
			renderer.add(node, dir);
		}
		
		pathExpander.start(selectedRoad.getNode(), false, true);
		while ((node = pathExpander.getNext2()) != null) {
			game.select((Drawable) node);
			renderer.add(node, dir);
		}
	}
	
	@Override
	protected void panCamera(float dx, float dy, float cx, float cy) {
		super.panCamera(dx, dy, cx, cy);
		// The renderer was built with the viewport projection, so its contents are rebuilt after
		// the view moves.
		resetStack();
	}
	
	@Override
	public boolean zoomByRatio(float ratio, float deadZone) {
		boolean handled = super.zoomByRatio(ratio, deadZone);
		resetStack();
		return handled;
	}
	
}
