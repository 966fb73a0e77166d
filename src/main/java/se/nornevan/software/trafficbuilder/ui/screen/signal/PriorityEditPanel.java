/*
 * Compact priority editor with four toggles (stop, yield, traffic light, user stop) that act as
 * one exclusive choice, for either a RoadNode or a PedestrianPathDefinition. setNode and setLink
 * choose the target and clear the other, so applyState changes only one of them. applyState checks
 * at most one toggle and writes the flags to the target and its simulation node. It then updates
 * the network's light-node list, relinks the neighbouring connectors, refreshes control blocks and
 * programs, and rebuilds routes.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathBuilder;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.SimulationBuilder;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.world.item.control.ControlBlock;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class PriorityEditPanel extends BaseScreen {
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	private RoadNode node;
	/**
	 * Set only by setLink and cleared by setNode; at most one of node and link is non-null after
	 * either call.
	 */
	private PedestrianPathDefinition link;
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	private final GameContext network;
	
	private final IconButton priorityToggle;
	private final IconButton yieldToggle;
	private final IconButton stopToggle;
	private final IconButton userStopToggle;
	
	// = = = = = = = = = = = = = = = = = = = = = = = = =
	
	public PriorityEditPanel(GameContext network) {
		setWidth(150);

		this.network = network;
		
		priorityToggle = createLabel(Assets.getInstance().settingsPanel, null, false, false);
		priorityToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				// A toggle that reads as checked when clicked clears the choice (state 0);
				// otherwise its own state is applied. The other three handlers follow the same
				// pattern.
				if (priorityToggle.isChecked())
					applyState(0);
				else
					applyState(2);
			}
		});
		
		yieldToggle = createLabel(Assets.getInstance().toolGroup, null, false, false);
		yieldToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				if (yieldToggle.isChecked())
					applyState(0);
				else
					applyState(3);
			}
		});
		
		stopToggle = createLabel(Assets.getInstance().wiresSecondaryGroup, null, false, false);
		stopToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				if (stopToggle.isChecked())
					applyState(0);
				else
					applyState(1);
			}
		});
		
		userStopToggle = createLabel(Assets.getInstance().wiresSecondaryGroup, Strings.get("np_userStop"), false, false);
		userStopToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				if (userStopToggle.isChecked())
					applyState(0);
				else
					applyState(4);
			}
		});
		
		// With the panel width of 150, the three single-icon toggles get 50 each to share one row,
		// while user stop takes the full row below.
		priorityToggle.setWidth((int)getWidth() / 3);
		yieldToggle.setWidth((int)getWidth() / 3);
		stopToggle.setWidth((int)getWidth() / 3);
		userStopToggle.setWidth(getWidth());
		
		addTextItem(Strings.get("np_priority"), new Actor[0]);
		addFlowRow(new Actor[]{stopToggle, yieldToggle, priorityToggle});
		addFlowRow(new Actor[]{userStopToggle});
		
		refreshLayout();
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =

	// state: 0 = none, 1 = stop, 2 = traffic light, 3 = yield, 4 = user stop
	private void applyState(int state) {
		// At most one toggle ends up checked. For example, state 3 checks only yield, and state 0
		// unchecks all four.
		priorityToggle.setChecked(state == 2);
		yieldToggle.setChecked(state == 3);
		stopToggle.setChecked(state == 1);
		userStopToggle.setChecked(state == 4);
		
		if (node != null) {
			node.setGiveWay(state == 3);
			node.setStop(state == 1);
			node.setUserStop(state == 4);
			node.setLightEnabled(state == 2);
			
			// Read after setLightEnabled, so the node is in network.getTrafficLightNodes() only while state is
			// 2, and is removed in every other state.
			if (node.isLight()) {
				network.getTrafficLightNodes().add(node);
			} else {
				network.getTrafficLightNodes().remove(node);
			}
			
			// Copies the same flags to the simulation counterpart, which may be null, so the
			// running simulation sees the change as well.
			RoadNode sim = node.getSimulationNode();
			if (sim != null) {
				sim.setGiveWay(state == 3);
				sim.setStop(state == 1);
				sim.setUserStop(state == 4);
				sim.setLightEnabled(state == 2);
				
				// Refresh neighbors
				for(int i = 0; i < sim.getNextCount(); i++) {
					RoadElement segment = sim.getNextLink(i).getNode().getSegment();
					
					for(int a = 0; a < segment.getLinks().size(); a++) {
						Connector c = segment.getLinks().get(a);
						RoadElement opposite = c.getOther(segment);
						
						if (RoadCurves.isRoadFirstInOrder(network, segment, opposite))
							c.setLanes(segment, opposite);
						else
							c.setLanes(opposite, segment);
					}
				}
			}
		}
		
		if (link != null) {
			// For any state other than the signal, light A is switched off before the link stops
			// being a signal.
			if (state != 2) {
				if (link.getLightA() != null) {
					link.getLightA().setEnabled(false);
				}
			}
			
			link.setLamp(state == 2);
			link.onEvent(network);
			
			// Every pedestrian path builder after the link's simulation node that has this link as
			// master gets the link's lamp flag.
			RoadNode firstSim = link.getFirstNode().getSimulationNode();
			for(int i = 0; firstSim != null && i < firstSim.getNextCount(); i++) {
				RoadNode other = firstSim.getNextLink(i).getNode();
				
				if (other.getSegment() instanceof PedestrianPathBuilder &&
					((PedestrianPathBuilder)other.getSegment()).getMaster() == link) {
					PedestrianPathBuilder pp = (PedestrianPathBuilder)other.getSegment();
					pp.setLamp(link.isLamp());
				}
			}
		}
		
		// Control blocks and programs in the item list are refreshed after the flags change, so
		// they pick up the new node and link state.
		for(int i = 0; i < network.getOverlays().size(); i++) {
			OverlayBase t = network.getOverlays().get(i);
			
			if (t instanceof ControlBlock)
				((ControlBlock)t).refresh();
			else if (t instanceof ControlProgram)
				((ControlProgram)t).resetPhases();
		}
		
		// Routes are rebuilt last, after all flags and connector links are in place.
		SimulationBuilder.prepareRoutes(network);
	}
	
	@Override
	public void resize(float delta, float x, float y) {
		alignRight(delta, x, y);
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	public void setNode(RoadNode node) {
		this.node = node;
		this.link = null;
		
		RoadElement segment = node.getSegment();
		
		// Each toggle appears only if the segment supports that feature, and user stop only under
		// TRAFFIC_CONTROLLER. This matches the visibility rules of the grouped selector in
		// SignalEditPanel.
		stopToggle.setVisible(segment.isPreviewable());
		yieldToggle.setVisible(segment.hasExtraNodes());
		priorityToggle.setVisible(segment.hasConnections());
		userStopToggle.setVisible(network.getMapEntry().getGameMode() == ControllerType.TRAFFIC_CONTROLLER);
		
		stopToggle.setChecked(this.node.isStopped());
		yieldToggle.setChecked(this.node.mustGiveWay());
		priorityToggle.setChecked(this.node.isLight());
		userStopToggle.setChecked(this.node.isUserStop());
	}
	
	/**
	 * A pedestrian link offers only the traffic-light toggle, checked from isLamp. The other three
	 * are hidden and unchecked, so applyState here only switches between 0 and 2.
	 */
	public void setLink(PedestrianPathDefinition other) {
		this.node = null;
		this.link = other;
		
		stopToggle.setVisible(false);
		yieldToggle.setVisible(false);
		priorityToggle.setVisible(true);
		userStopToggle.setVisible(false);

		stopToggle.setChecked(false);
		yieldToggle.setChecked(false);
		priorityToggle.setChecked(link.isLamp());
		userStopToggle.setChecked(false);
	}
}
