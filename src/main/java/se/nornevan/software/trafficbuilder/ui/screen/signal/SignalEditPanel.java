/*
 * Side panel for editing one RoadNode. It offers a title button that reports a select to the
 * Listener, a grouped priority selector, a lamp-state selector, single stop/yield/light toggles
 * and a merge button. setNode picks which of these to show from what the node's segment supports.
 * It rebuilds the button group each time and preloads every control from the node's current flags.
 * All control handlers write straight into the stored node, so setNode must be called before any
 * of them can fire.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class SignalEditPanel extends BaseScreen {

	/**
	 * Callback hooks with empty defaults, so a subclass overrides only the events it needs; both
	 * receive the currently edited node.
	 */
	public abstract static class Listener {
		
		public void onSelect(RoadNode node) {}
		
		public void onMerge(RoadNode node) {}
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	private final TypedList< Actor > items = new TypedList< Actor >() {
		@Override
		protected Actor[] newArray(int size) {
			return new Actor[size];
		}
	};

	private final com.badlogic.gdx.scenes.scene2d.utils.ClickListener clickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
		public void clicked(InputEvent actor, float x, float y) {
			actor.getListenerActor();
		}
	};

    // = = = = = = = = = = = = = = = = = = = = = = = = =

	private Listener listener;
	/**
	 * Set only by setNode. It is dereferenced without a null check by every control handler except
	 * the title and merge ones.
	 */
	private RoadNode node;
	private SelectionHandler toolLayer;
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	private final GameContext network;
	
	private final SelectOption priorityIcon;
	private final SelectOption yieldIcon;
	private final SelectOption stopIcon;
	private final SelectOption userStopIcon;
	private final IconButton priorityToggle;
	private final ButtonSelector< SelectOption > priorityGroup;
	
	private final IconButton lampToggle;
	private final ButtonSelector< SelectOption > lampGroup;
	
	private final IconButton trafficLightToggle;
	private final IconButton stopToggle;
	private final IconButton yieldToggle;
	private final IconButton mergeToggle;
	
	private final ButtonGroup buttonGroup;
	
	// = = = = = = = = = = = = = = = = = = = = = = = = =
	
	public SignalEditPanel(GameContext network) {
		setWidth(200);
		
		// Shared by both selector groups through setSelectionHandler, and updated and cleared together with
		// the panel.
		toolLayer = new SelectionHandler(this);
		
		this.network = network;
		
		Actor titleItem = addTextButtonItem();
		
		// Passes the node current at click time, so it follows later setNode calls.
		titleItem.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				if (listener != null)
					listener.onSelect(node);
			}
		});
		
		// Create icons
		priorityIcon = new SelectOption(3, Assets.getInstance().settingsPanel, null);
		yieldIcon = new SelectOption(1, Assets.getInstance().toolGroup, null);
		stopIcon = new SelectOption(2, Assets.getInstance().wiresSecondaryGroup, null);
		userStopIcon = new SelectOption(4, Assets.getInstance().wiresSecondaryGroup, Strings.get("np_userStop"));
		
		priorityToggle = createLabel(Assets.getInstance().defaultIcon, Strings.get("np_priority"), true, false);
		
		priorityGroup = new ButtonSelector< SelectOption >(priorityToggle, 160);
		priorityGroup.setSelectionHandler(toolLayer);

		// Each option's value is the number that the selection listener and setNode use with
		// isChecked/setChecked: stop 2, yield 1, priority 3, user stop 4.
		final SelectOption [] options = new SelectOption []{stopIcon, yieldIcon, priorityIcon, userStopIcon};
		
		for(int i = 0; i < options.length; i++) {
			options[i].setSize(46f, 46f);
		}
		
		// Applied after the loop, so the user-stop option ends up 150x60 instead of 46x46, wide
		// enough for its text label.
		userStopIcon.setSize(150, 60);

		priorityGroup.setButtonList(new ButtonList(options, -1));
		priorityGroup.getButtonList().setSelectionRequired(true);
		priorityGroup.getButtonList().setAllowDeselect(false);
		
		priorityGroup.setSelectionListener(new ButtonSelector.SelectionListener< SelectOption >() {
			
			@Override
			public void onSelectionChanged(SelectOption option, boolean checked) {
				
				// The closed toggle shows the icon of the selected option, falling back to the
				// default icon when nothing is selected.
				if (priorityGroup.getButtonList().getSelected() != null) {
					priorityToggle.setIcon(((SelectOption) priorityGroup.getButtonList().getSelected()).getIcon());
				} else {
					priorityToggle.setIcon(Assets.getInstance().defaultIcon);
				}
				
				// Every flag is rewritten from the list on each change, not just the one for the
				// clicked option. For example, choosing yield makes isChecked(1) true and writes
				// false for stop, light and user stop.
				node.setStop(priorityGroup.getButtonList().isChecked(2));
				node.setGiveWay(priorityGroup.getButtonList().isChecked(1));
				node.setLightEnabled(priorityGroup.getButtonList().isChecked(3));
				node.setUserStop(priorityGroup.getButtonList().isChecked(4));
			}
		});
		
		// Lamp signal group
		lampToggle = createLabel(Assets.getInstance().defaultIcon, Strings.get("np_lamp"), true, false);
		
		lampGroup = new ButtonSelector< SelectOption >(lampToggle, 300);
		lampGroup.setSelectionHandler(toolLayer);

		final SelectOption [] lampOptions = new SelectOption []{
			new SelectOption(0, Assets.getInstance().lampIcon0, null),	
			new SelectOption(1, Assets.getInstance().lampIcon1, null),	
			new SelectOption(2, Assets.getInstance().lampIcon2, null),	
		};
		
		for(int i = 0; i < lampOptions.length; i++) {
			lampOptions[i].setSize(46f, 46f);
		}

		lampGroup.setButtonList(new ButtonList(lampOptions, -1));
		lampGroup.getButtonList().setSelectionRequired(true);
		lampGroup.getButtonList().setAllowDeselect(false);
		
		lampGroup.setSelectionListener(new ButtonSelector.SelectionListener< SelectOption >() {
			
			@Override
			public void onSelectionChanged(SelectOption option, boolean checked) {
				
				// The chosen option's value (0, 1 or 2) is written as the lamp state. Deselecting
				// writes 3, a value none of the three options carries.
				if (checked) {
					((Drawable)node).setLampIndex(option.getId());
					lampToggle.setIcon(((SelectOption) lampGroup.getButtonList().getSelected()).getIcon());
				} else {
					((Drawable)node).setLampIndex(3);
					lampToggle.setIcon(Assets.getInstance().defaultIcon);
				}
			}
		});
		
		// Add buttons
		trafficLightToggle = createLabel(Assets.getInstance().settingsPanel, Strings.get("np_trafficlight"), true, false);
		trafficLightToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				// The handler flips the toggle's own checked state and then copies it into the
				// node; the stop and yield toggles below work the same way.
				trafficLightToggle.setChecked(!trafficLightToggle.isChecked());
				SignalEditPanel.this.node.setLightEnabled(trafficLightToggle.isChecked());
			}
		});
		
		stopToggle = createLabel(Assets.getInstance().wiresSecondaryGroup, Strings.get("np_stop"), true, false);
		stopToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				stopToggle.setChecked(!stopToggle.isChecked());
				SignalEditPanel.this.node.setStop(stopToggle.isChecked());
			}
		});
		
		yieldToggle = createLabel(Assets.getInstance().toolGroup, Strings.get("np_yield"), true, false);
		yieldToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				yieldToggle.setChecked(!yieldToggle.isChecked());
				SignalEditPanel.this.node.setGiveWay(yieldToggle.isChecked());
			}
		});
		
		mergeToggle = createLabel(Assets.getInstance().mergeIcon, Strings.get("Merge nodes"), true, false);
		mergeToggle.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			public void clicked(InputEvent actor, float x, float y) {
				if (listener != null)
					listener.onMerge(SignalEditPanel.this.node);
			}
		});
		
		// Only the title row is added here; the action buttons go into buttonGroup, which setNode
		// fills.
		addTextItem(Strings.get("np_title"), new Actor[]{titleItem});
		
		buttonGroup = addFlowRow();
		refreshLayout();
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =

	@Override
	public void onHide() {
		super.onHide();
		
		toolLayer.setOpenSelector(null);
	}
	
	@Override
	public void resize(float delta, float x, float y) {
		alignRight(delta, x, y);
		toolLayer.updatePosition(delta, x, y);
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	public void setNode(RoadNode node) {
		// The items list is reused: it is cleared and refilled on every call, then handed to the
		// group as an array.
		this.node = node;
		
		items.clear();

		RoadElement curve = node.getSegment();
		
		// Counts how many of the three features the segment supports: previewable (stop), extra
		// nodes (yield), connections (traffic light).
		int total = 0;
		
		if (curve.isPreviewable())
			total++;
		
		if (curve.hasExtraNodes())
			total++;
		
		if (curve.hasConnections())
			total++;

		// With exactly one feature a single toggle is enough. For example, a segment that only has
		// connections shows just trafficLightToggle, preloaded from isLight.
		if (total == 1) {
			if (curve.isPreviewable()) {
				stopToggle.setChecked(this.node.isStopped());
				items.add(stopToggle);
			} else if (curve.hasExtraNodes()) {
				yieldToggle.setChecked(this.node.mustGiveWay());
				items.add(yieldToggle);
			} else {
				trafficLightToggle.setChecked(this.node.isLight());
				items.add(trafficLightToggle);
			}
		} else if (total > 0) {
			stopIcon.setVisible(curve.isPreviewable());
			yieldIcon.setVisible(curve.hasExtraNodes());
			priorityIcon.setVisible(curve.hasConnections());
			// User stop is offered only while the controller type is TRAFFIC_CONTROLLER.
			userStopIcon.setVisible(network.getMapEntry().getGameMode() == ControllerType.TRAFFIC_CONTROLLER);
			
			priorityGroup.getButtonList().setChecked(2, this.node.isStopped());
			priorityGroup.getButtonList().setChecked(1, this.node.mustGiveWay());
			priorityGroup.getButtonList().setChecked(3, this.node.isLight());
			// A node's user-stop flag shows as selected only if that option is visible, so a
			// hidden option never drives the toggle's icon.
			priorityGroup.getButtonList().setChecked(4, this.node.isUserStop() &&
					userStopIcon.isVisible());
			
			if (priorityGroup.getButtonList().getSelected() != null) {
				priorityToggle.setIcon(((SelectOption) priorityGroup.getButtonList().getSelected()).getIcon());
			} else {
				priorityToggle.setIcon(Assets.getInstance().defaultIcon);
			}
			
			items.add(priorityGroup);
		}

		if (node instanceof Drawable) {
			// Clears the previous node's selection first, so only the current lamp state is
			// checked.
			lampGroup.getButtonList().clearSelection();
			
			lampGroup.getButtonList().setChecked(((Drawable)node).getLampIndex(), true);
			
			if (lampGroup.getButtonList().getSelected() != null) {
				lampToggle.setIcon(((SelectOption) lampGroup.getButtonList().getSelected()).getIcon());
			} else {
				lampToggle.setIcon(Assets.getInstance().defaultIcon);
			}
			
			items.add(lampGroup);
		}
		
		// The merge button appears only when Game.mergeEnabled is set, and always last.
		if (Game.mergeEnabled)
			items.add(mergeToggle);
		
		buttonGroup.replaceItems(items.toTypedArray());
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
