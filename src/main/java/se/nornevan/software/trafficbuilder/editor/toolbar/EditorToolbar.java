/*
 * Builds the editor's side toolbar: a tool row holding a drawing-mode selector and either a
 * lane-type or a vehicle-class selector, then a collapsible settings row whose widgets depend on
 * the road element type chosen. Mode and type picks are passed to a ToolbarListener, while
 * settings picks are written straight into the sample RoadElement that setLaneType builds for the
 * chosen type. Every popup selector shares one SelectionHandler, and most listeners close the open
 * popup with setOpenSelector(null). setLaneType has to run before any settings widget is clicked,
 * because the visible and restrict handlers use roadElement without checking it. selectBlopAction
 * changes which selector sits in the tool row and shows the settings panel only in the straight
 * and curved drawing modes.
 */
package se.nornevan.software.trafficbuilder.editor.toolbar;

import se.nornevan.software.trafficbuilder.model.signal.palette.LightColors;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.CrosswalkModel;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.LaneChangeModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.SpeedUnit;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.traffic.train.TrainCar;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.lights.selector.LightSelector;
import se.nornevan.software.trafficbuilder.lights.selector.PhaseSelector;
import se.nornevan.software.trafficbuilder.lights.selector.SignalSelector;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

/**
 * A screen with a fixed width of 200 whose widgets are all created once in the constructor and
 * then shown, hidden or refilled as the mode and lane type change.
 */
public class EditorToolbar extends BaseScreen {

	/**
	 * Receives mode, lane type and vehicle class events; it may be null, so the selector handlers
	 * check it before calling, and refreshLaneType is reached only from inside those checks.
	 */
	private ToolbarListener listener;

	/**
	 * Selectors that open from the toolbar buttons
	 */
	private final ButtonSelector<SelectOption> blopActionGroup;
	/**
	 * Takes the place of blopTypeGroup in the tool row while the restrictions mode (id 4) is
	 * active.
	 */
	private final ButtonSelector<SelectOption> vehicleClassGroup;
	private final ButtonSelector<SelectOption> blopTypeGroup;
	private final ButtonSelector<SelectOption> kmhGroup;
	private final ButtonSelector<SelectOption> mphGroup;
	/**
	 * Its button list is replaced in setLaneType with the cached palette for the current lane
	 * type, so it holds no list until the first such call.
	 */
	private final ButtonSelector<ImageButton> colorGroup;
	/**
	 * Its button list is replaced on each setLaneType with the cached vehicle-class list from
	 * roadGroupFor.
	 */
	private final ButtonSelector<SelectOption> restrictGroup;
	private final ButtonSelector<SelectOption> laneChangeGroup;
	/**
	 * Shown only for TrainCar elements; option id 1 means the path is shown and id 0 means it is
	 * hidden.
	 */
	private final ButtonSelector<SelectOption> wiresGroup;
	/**
	 * Shown only for LaneElement elements; the option id (1, 2 or 3) is passed to setWireMode
	 * unchanged.
	 */
	private final ButtonSelector<SelectOption> wiresSecondaryGroup;

	/**
	 * For building the color selection palette
	 */
	private final Map<RoadElementType, ButtonList<ImageButton>> markerGroups = new HashMap<RoadElementType, ButtonList<ImageButton>>();

	/**
	 * The various widgets that will be needed for various items
	 */
	private final IconButton blopActionButton;
	private final IconButton blopTypeButton;
	private final IconButton vehicleClassButton;
	private final IconButton kmhButton;
	private final IconButton mphButton;
	private final IconButton laneChangeButton;
	private final IconButton restrictButton;
	private final ImageButton colorMarker;
	private final IconButton visibleButton;
	private final IconButton wiresButton;
	private final IconButton wiresSecondaryButton;

	private final ButtonGroup toolGroup;
	private final MessageLabel settingsPanel; 		/*! Panel with settings to toggle */
	private final ButtonGroup settingsToggle; 		/*! Toggle for opening the panel */
	/**
	 * Remembers whether the user collapsed the settings row through its header, so that
	 * selectBlopAction does not reopen a row the user closed.
	 */
	private boolean settingsEnabled = true;

	/**
	 * Cache of vehicle-class button lists filled lazily by roadGroupFor; a cached list is reused
	 * and has its checked states rewritten for each new element.
	 */
	private final Map<RoadElementType, ButtonList<SelectOption>> roadGroups = new HashMap<RoadElementType, ButtonList<SelectOption>>();

	private final LightSelector signalToggle;
	private final PhaseSelector arrowToggle;
	private final SignalSelector valueToggle;

	/**
	 * The placeable lane types, used to build the type options and to resolve option ids back to
	 * types.
	 */
	private final RoadElementType[] laneTypes;
	private final VehicleClass.VehicleKind[] vehicleClasses;

	/**
	 * Rebuilt from scratch on each setLaneType; the order of its entries becomes the order of the
	 * widgets in the settings row.
	 */
	private final TypedList<Actor> activeWidgets;
	private RoadElementType laneType;

	/**
	 * The item that all attributes will be applied to
	 */
	private RoadElement roadElement;
	/**
	 * Given to every selector on this toolbar; resize and onHide also go through it to reposition
	 * the popups and close the open one.
	 */
	private SelectionHandler selectionHandler;

	/**
	 * Builds every selector, button list and handler, then lays out only the tool row and an empty
	 * settings row; setLaneType fills that row later.
	 */
	public EditorToolbar () {

		laneTypes = RoadElementType.getPlaceableTypes();
		vehicleClasses = VehicleClass.getSpawnKinds();
		// Gives the list a way to create Actor arrays, so that toTypedArray can produce the array
		// passed to settingsToggle.replaceItems.
		activeWidgets = new TypedList<Actor>() {
			@Override
			protected Actor[] newArray (int length) {
				return new Actor[length];
			}
		};

		// The width must be set before the wires buttons are created, because they take half of it
		// (200 / 2 = 100).
		setWidth(200);

		selectionHandler = new SelectionHandler(this);

		blopActionButton = createLabel(Assets.getInstance().blankIcon, Strings.get("blop_action"), true, false);
		blopActionGroup = new ButtonSelector<SelectOption>(blopActionButton, 300);
		blopActionGroup.setSelectionHandler(selectionHandler);

		// The option ids do not follow the display order: segment 2, node 3, restrictions 4,
		// straight 0, curved 1. The switch below and selectBlopAction both depend on these ids.
		SelectOption[] actionButtons = new SelectOption[] {
			new SelectOption(2, Assets.getInstance().segmentIcon, Strings.get("blop_segment")),
			new SelectOption(3, Assets.getInstance().nodeIcon, Strings.get("blop_node")),
			new SelectOption(4, Assets.getInstance().restrictionsIcon, Strings.get("blop_restrictions")),
			new SelectOption(0, Assets.getInstance().straightIcon, Strings.get("blop_straight")),
			new SelectOption(1, Assets.getInstance().curvedIcon, Strings.get("blop_curved")),
		};

		for (int i = 0; i < actionButtons.length; i++) {
			SelectOption button = actionButtons[i];
			// Each option is 90 wide; a caption containing a line break gets a height of 84
			// instead of 70 to fit two lines.
			button.setSize(90, button.getCaption().contains("\n") ? 84 : 70);
		}

		blopActionGroup.setButtonList(new ButtonList<SelectOption>(actionButtons, 2));
		blopActionGroup.getButtonList().setSingleSelection(true);
		blopActionGroup.getButtonList().setCloseOnSelect(true);
		blopActionGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override public void onSelectionChanged (SelectOption item, boolean checked) {
				if (listener != null) {
					int id = item.getId();
					// Unchecking the current option does not leave the toolbar without a mode; it
					// falls back to the id the list still reports as selected and sends that mode
					// again.
					if (!checked)
						id = blopActionGroup.getButtonList().getSelectedId();

					// Only the restrictions mode keeps the current vehicle class. For example,
					// choosing curved (id 1) calls onCurved, then onVehicleKind(null), blanks the
					// class icon, and sends the selected lane type again.
					boolean restricting = false;

					switch (id) {
						case 0:		// straight
							listener.onStraight();
							break;
						case 1:		// curved
							listener.onCurved();
							break;
						case 2:		// segment
							listener.onSegment();
							break;
						case 3:		// node
							listener.onNode();
							break;
						case 4: {	// restrictions
							listener.onRestrictions();
							restricting = true;
						} break;
					}

					// Clear the vehicle class when setting any of the other modes.
					// Omit doing this when activating the RESTRICT mode
					if (!restricting) {
						listener.onVehicleKind(null);
						vehicleClassButton.setIcon(Assets.getInstance().blankIcon);
					}

					// Re-apply the selected lane type
					refreshLaneType();
				}

				selectionHandler.setOpenSelector(null);		//Deselect any item
			}
		});

		blopTypeButton = createLabel(Assets.getInstance().laneTypeIcon, Strings.get("blop_type"), true, false);
		blopTypeGroup = new ButtonSelector<SelectOption>(blopTypeButton, 200);
		blopTypeGroup.setSelectionHandler(selectionHandler);

		SelectOption[] typeButtons = new SelectOption[laneTypes.length];
		for (int i = 0; i < laneTypes.length; i++) {
			RoadElementType laneType = laneTypes[i];
			typeButtons[i] = new SelectOption(laneType.getId(), laneType.getIcon(), laneType.getName());
		}

		for (int i = 0; i < typeButtons.length; i++) {
			SelectOption button = typeButtons[i];
			button.setSize(90, button.getCaption().contains("\n") ? 84 : 70);
		}

		// TRAFFIC_LANE's id is given to the list when it is created.
		blopTypeGroup.setButtonList(new ButtonList<SelectOption>(typeButtons, RoadElementType.TRAFFIC_LANE.getId()));
		blopTypeGroup.getButtonList().setSingleSelection(true);
		blopTypeGroup.getButtonList().setCloseOnSelect(true);
		blopTypeGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean checked) {
				if (listener != null) {
					if (checked) {
						// The option ids are the type ids, so the type is looked up again among
						// laneTypes.
						RoadElementType type = RoadElementType.fromTypeId(item.getId(), laneTypes);
						listener.onLaneType(type);
					}
					else {
						// When the selected type is unchecked, refreshLaneType sends whatever the
						// list still holds, or blanks the icon if nothing is selected.
						refreshLaneType();
					}
				}

				selectionHandler.setOpenSelector(null);		//Deselect any item
			}
		});

		vehicleClassButton = createLabel(Assets.getInstance().blankIcon, Strings.get("blop_type"), true, false);
		vehicleClassGroup = new ButtonSelector<SelectOption>(vehicleClassButton, 300);
		vehicleClassGroup.setSelectionHandler(selectionHandler);

		SelectOption[] vehicleClassButtons = new SelectOption[vehicleClasses.length];
		for (int i = 0; i < vehicleClasses.length; i++) {
			VehicleClass.VehicleKind vc = vehicleClasses[i];
			vehicleClassButtons[i] = new SelectOption(vc.getId(), vc.getTexture(), vc.getLabel());
		}

		for (int i = 0; i < vehicleClassButtons.length; i++) {
			SelectOption button = vehicleClassButtons[i];
			button.setSize(90, button.getCaption().contains("\n") ? 84 : 70);
		}

		vehicleClassGroup.setButtonList(new ButtonList<SelectOption>(vehicleClassButtons, RoadElementType.TRAFFIC_LANE.getId()));
		vehicleClassGroup.getButtonList().setSingleSelection(true);
		// Unlike the action and type lists, this list stays open after a pick.
		vehicleClassGroup.getButtonList().setCloseOnSelect(false);
		vehicleClassGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean checked) {
				if (listener != null) {
					if (checked) {
						// The option id is the vehicle kind id, and the kind's texture also
						// becomes the tool row button's icon so the active class is visible.
						VehicleClass.VehicleKind kind = VehicleClass.fromId(item.getId());
						listener.onVehicleKind(kind);
						vehicleClassButton.setIcon(kind.getTexture());
					}
					else {
						// Deselecting sends null, which the listener reads as "no vehicle class",
						// and the button's icon is blanked.
						listener.onVehicleKind(null);
						vehicleClassButton.setIcon(Assets.getInstance().blankIcon);
					}
				}

				selectionHandler.setOpenSelector(null);		//Deselect any item
			}
		});

		visibleButton = createLabel(Assets.getInstance().visibleIcon, Strings.get("ssp_visible"), true, false);
		// The click listener flips the checked state itself and then copies it into the sample
		// element's active flag; roadElement must already be set by setLaneType.
		visibleButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				visibleButton.setChecked(!visibleButton.isChecked());
				roadElement.setActive(visibleButton.isChecked());
			}
		});

		kmhButton = createLabel(Assets.getInstance().blankIcon, Strings.get("aa_kmh"), true, false);
		kmhGroup = new ButtonSelector<SelectOption>(kmhButton, 160);
		kmhGroup.setSelectionHandler(selectionHandler);

		// One 40 by 40 option per STANDARD speed unit, labelled with its speed and keyed by the
		// unit's id.
		SelectOption[] kmhButtons = new SelectOption[SpeedUnit.STANDARD.length];
		for (int i = 0; i < SpeedUnit.STANDARD.length; i++) {
			kmhButtons[i] = new SelectOption(SpeedUnit.STANDARD[i].getId(), String.valueOf(SpeedUnit.STANDARD[i].getSpeed()), null);
			kmhButtons[i].setSize(40, 40);
		}

		// The value 50 is passed to both speed lists when they are created.
		kmhGroup.setButtonList(new ButtonList<SelectOption>(kmhButtons, 50));
		kmhGroup.getButtonList().setSingleSelection(true);
		kmhGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean checked) {
				if (roadElement instanceof LabelledElement) {
					((LabelledElement)roadElement).setSpeedLimit(Units.findById(SpeedUnit.STANDARD, item.getId()).getSpeed());
					kmhButton.setText(kmhGroup.getButtonList().getSelected().getText());
				}
			}
		});

		mphButton = createLabel(Assets.getInstance().blankIcon, Strings.get("aa_mph"), true, false);
		mphGroup = new ButtonSelector<SelectOption>(mphButton, 160);
		mphGroup.setSelectionHandler(selectionHandler);

		SelectOption[] mphButtons = new SelectOption[SpeedUnit.EXTENDED.length];
		for (int i = 0; i < SpeedUnit.EXTENDED.length; i++) {
			// The mph labels show each EXTENDED unit's getCost value, while the handler below
			// writes the unit's getSpeed value as the limit.
			mphButtons[i] = new SelectOption(SpeedUnit.EXTENDED[i].getId(), String.valueOf(SpeedUnit.EXTENDED[i].getCost()), null);
			mphButtons[i].setSize(40, 40);
		}

		mphGroup.setButtonList(new ButtonList<SelectOption>(mphButtons, 50));
		mphGroup.getButtonList().setSingleSelection(true);
		mphGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean checked) {
				if (roadElement instanceof LabelledElement) {
					((LabelledElement)roadElement).setSpeedLimit(Units.findById(SpeedUnit.EXTENDED, item.getId()).getSpeed());
					mphButton.setText(mphGroup.getButtonList().getSelected().getText());
				}
			}
		});

		laneChangeButton = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_laneChange"), true, false);
		laneChangeGroup = new ButtonSelector<SelectOption>(laneChangeButton, 300);
		laneChangeGroup.setSelectionHandler(selectionHandler);

		SelectOption[] laneChangeButtons = new SelectOption[] {
			new SelectOption(0, Assets.getInstance().laneChangeLeftIcon, null),
			new SelectOption(1, Assets.getInstance().laneChangeRightIcon, null),
		};

		for (int i = 0; i < laneChangeButtons.length; i++) {
			laneChangeButtons[i].setSize(46, 46);
		}

		// Multi-selection list: id 0 toggles spawning to the left and id 1 to the right, each on
		// its own, so both or neither can be on.
		laneChangeGroup.setButtonList(new ButtonList<SelectOption>(laneChangeButtons, -1));
		laneChangeGroup.getButtonList().setSingleSelection(false);
		laneChangeGroup.getButtonList().setCloseOnSelect(false);
		laneChangeGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean checked) {
				if (roadElement instanceof LaneChangeModel) {
					final int direction = item.getId();

					if (direction == 0)
						((LaneChangeModel)roadElement).setSpawnLeft(checked);
					else if (direction == 1)
						((LaneChangeModel)roadElement).setSpawnRight(checked);

					// Changing either flag changes which of the four combined icons the tool
					// button shows.
					updateLaneChangeIcon();
				}
			}
		});

		// The start-colour, end-colour and blend selectors only act on CrosswalkModel elements;
		// colour option ids are looked up in LightColors.OPTIONS.
		signalToggle = LightSelector.create();
		signalToggle.setSelectionHandler(selectionHandler);
		signalToggle.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged (SelectOption item, boolean checked) {
				if (roadElement instanceof CrosswalkModel) {
					final LaneRuleOption ruleOption = LaneColor.findById(LightColors.OPTIONS, item.getId());
					((CrosswalkModel)roadElement).setMarkerColorStart(ruleOption);
				}

				// All three signal selectors are refreshed after any change, including when the
				// element is not a crosswalk.
				refreshSignals();
			}
		});

		arrowToggle = PhaseSelector.create();
		arrowToggle.setSelectionHandler(selectionHandler);
		arrowToggle.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged (SelectOption item, boolean checked) {
				if (roadElement instanceof CrosswalkModel) {
					final LaneRuleOption ruleOption = LaneColor.findById(LightColors.OPTIONS, item.getId());
					((CrosswalkModel)roadElement).setMarkerColorEnd(ruleOption);
				}

				refreshSignals();
			}
		});

		valueToggle = SignalSelector.create();
		valueToggle.setSelectionHandler(selectionHandler);
		valueToggle.setListener(new SignalSelector.SelectionListener() {
			@Override
			public void onSelected (int item) {
				if (roadElement instanceof CrosswalkModel) {
					((CrosswalkModel)roadElement).setBlendIndex(item);
				}
			}
		});

		// For building the road types colors list
		colorMarker = new ImageButton(LaneColor.DEFAULT, Strings.get("bp_color"));
		// The colour marker takes its size through sizeLabel instead of createLabel, so it is an
		// ImageButton coloured by LaneColor rather than an IconButton.
		sizeLabel(colorMarker, false);

		colorGroup = new ButtonSelector<ImageButton>(colorMarker, 300);
		colorGroup.setSelectionHandler(selectionHandler);
		colorGroup.setSelectionListener(new ButtonSelector.SelectionListener<ImageButton>() {
			@Override
			public void onSelectionChanged (ImageButton marker, boolean checked) {
				if (roadElement instanceof ColorModel) {
					// The handler reads the marker's own checked state; an unchecked marker clears
					// the style to null, which setLaneType later shows as LaneColor.DEFAULT.
					if (marker.isChecked()) {
						((ColorModel)roadElement).setStyle(marker.getLaneColor());
					}
					else {
						((ColorModel)roadElement).setStyle((LaneColor)null);
					}
				}
			}
		});

		restrictButton = createLabel(Assets.getInstance().restrictionsIcon, Strings.get("ssp_restrict"), true, false);
		restrictGroup = new ButtonSelector<SelectOption>(restrictButton, 300);
		restrictGroup.setSelectionHandler(selectionHandler);
		restrictGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged (SelectOption item, boolean checked) {
				// The option id is a vehicle class id, so checking or unchecking a class turns
				// that lane class on or off on the sample element.
				roadElement.setLaneEnabledById(item.getId(), checked);
			}
		});

		wiresButton = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
		// Half of the toolbar's 200 width, so this button and the secondary wires button are each
		// 100 wide.
		wiresButton.setWidth(getWidth() / 2.0F);
		wiresGroup = new ButtonSelector<SelectOption>(wiresButton, 300);

		SelectOption[] wiresButtons = new SelectOption[] {
			new SelectOption(1, Assets.getInstance().wiresIcon, null),
			new SelectOption(0, Assets.getInstance().noWiresIcon, null)
		};

		for (int i = 0; i < wiresButtons.length; i++) {
			wiresButtons[i].setSize(46, 46);
		}

		wiresGroup.setButtonList(new ButtonList<SelectOption>(wiresButtons, 1));
		wiresGroup.getButtonList().setSingleSelection(true);
		wiresGroup.getButtonList().setCloseOnSelect(true);
		wiresGroup.setSelectionHandler(selectionHandler);
		wiresGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged (SelectOption item, boolean checked) {
				if (roadElement instanceof TrainCar) {
					// Only id 1 turns the path on; id 0 turns it off. The button icon follows the
					// pick whatever the element type.
					final boolean on = item.getId() == 1;
					((TrainCar)roadElement).setShowPath(on);
				}

				wiresButton.setIcon(item.getIcon());
			}
		});

		wiresSecondaryButton = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
		wiresSecondaryButton.setWidth(getWidth() / 2.0F);
		wiresSecondaryGroup = new ButtonSelector<SelectOption>(wiresSecondaryButton, 300);

		// These ids match the wire mode values that setLaneType reads back with getWireMode to
		// check an option.
		SelectOption[] wiresSecondaryButtons = new SelectOption[] {
			new SelectOption(1, Assets.getInstance().wiresIcon, null),
			new SelectOption(2, Assets.getInstance().wiresSecondaryIcon, null),
			new SelectOption(3, Assets.getInstance().noWiresIcon, null)
		};

		for (int i = 0; i < wiresSecondaryButtons.length; i++) {
			wiresSecondaryButtons[i].setSize(46, 46);
		}

		wiresSecondaryGroup.setButtonList(new ButtonList<SelectOption>(wiresSecondaryButtons, 1));
		wiresSecondaryGroup.getButtonList().setSingleSelection(true);
		wiresSecondaryGroup.getButtonList().setCloseOnSelect(true);
		wiresSecondaryGroup.setSelectionHandler(selectionHandler);
		wiresSecondaryGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged (SelectOption item, boolean checked) {
				if (roadElement instanceof LaneElement) {
					final int mode = item.getId();
					((LaneElement)roadElement).setWireMode(mode);
				}

				wiresSecondaryButton.setIcon(item.getIcon());
			}
		});

		final com.badlogic.gdx.scenes.scene2d.ui.Image settingsIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().settingsIcon);
		// With touch disabled, the icon does not take input, so clicks reach the header that gets
		// the toggle listener below.
		settingsIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

		// The layout is built in this order: the tool header, the tool row, the settings header
		// and an empty settings row that setLaneType fills.
		addTextItem(Strings.get("blop_tool"), new Actor[0]);
		toolGroup = addFlowRow(new Actor[]{blopActionGroup, blopTypeGroup});

		settingsPanel = addTextItem(Strings.get("mop_settings"), new Actor[]{settingsIcon});
		settingsToggle = addFlowRow();

		finishLayout();
		settingsPanel.addToHeader(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// Clicking the settings header shows or hides the settings row and stores the new
				// state so later mode changes keep it.
				settingsToggle.setVisible(!settingsToggle.isVisible());
				settingsEnabled = settingsToggle.isVisible();
			}
		});
	}

	@Override
	public void resize (float delta, float screenWidth, float screenHeight) {
		// Aligns the toolbar to the right of the screen, then moves any open popup to match the
		// new size.
		alignRightFraction(delta, screenWidth, screenHeight);
		selectionHandler.updatePosition(delta, screenWidth, screenHeight);
	}

	@Override
	public void onHide() {
		super.onHide();
		// Hiding the toolbar closes whatever popup is open, so none stays on screen.
		selectionHandler.setOpenSelector(null);		//Deselect any active element
	}

	/**
	 * Turns the type list's current selection back into a RoadElementType, updates the type
	 * button's icon and sends the type to the listener. With no selection it only blanks the icon.
	 * It does not check for a null listener.
	 */
	private void refreshLaneType () {
		RoadElementType laneType = null;

		if (blopTypeGroup.getButtonList().getSelected() != null)
			laneType = RoadElementType.fromTypeId(blopTypeGroup.getButtonList().getSelected().getId(), laneTypes);

		if (laneType != null) {
			blopTypeButton.setIcon(blopTypeGroup.getButtonList().getById(laneType.getId()).getIcon());

			listener.onLaneType(laneType);
		}
		else {
			blopTypeButton.setIcon(Assets.getInstance().blankIcon);
		}
	}

	/**
	 * Each signal selector updates its own display from its list state after a change made in any
	 * of them.
	 */
	private void refreshSignals () {
		signalToggle.refresh();
		arrowToggle.refresh();
		valueToggle.refresh();
	}

	public void setListener (ToolbarListener listener) {
		this.listener = listener;
	}

	/**
	 * The type must be one of RoadElementType.getPlaceableTypes(), because getById below must find its
	 * option to read an icon. Clearing the selection first leaves this type as the only one
	 * checked.
	 */
	public void setLaneType (RoadElementType type) {

		blopTypeGroup.getButtonList().clearSelection();
		blopTypeGroup.getButtonList().select(type.getId());

		blopTypeButton.setIcon(blopTypeGroup.getButtonList().getById(type.getId()).getIcon());
		// The type is stored before the sample element is created, so the checks below can read
		// its allowed vehicles.
		laneType = type;

		// Spawn one of this type to introspect attributes, setup common settings and so on.
		roadElement = RoadElementFactory.getInstance().getNode(type);

		// Clearing first means the settings row holds only widgets that suit the new element; the
		// visible toggle is always first.
		activeWidgets.clear();

		visibleButton.setChecked(roadElement.isActive());
		activeWidgets.add(visibleButton);

		if (roadElement instanceof LaneChangeModel) {
			laneChangeGroup.getButtonList().setChecked(0, ((LaneChangeModel)roadElement).isSpawnLeft());
			laneChangeGroup.getButtonList().setChecked(1, ((LaneChangeModel)roadElement).isSpawnRight());

			updateLaneChangeIcon();

			activeWidgets.add(laneChangeGroup);
		}

		// The restrict selector is offered only when the element supports more than one vehicle
		// class, since a single class leaves nothing to choose between.
		if (roadElement.getLaneTypes().length > 1)
			activeWidgets.add(restrictGroup);

		if (roadElement instanceof LabelledElement) {
			// The game's metric setting decides which speed list is shown; the element's limit is
			// matched to the nearest unit by ofKmh or ofMph and that option is selected.
			if (Game.getInstance().isMetric()) {
				kmhGroup.getButtonList().select(SpeedUnit.ofKmh(roadElement.getSpeedLimit()).getId());
				kmhButton.setText(kmhGroup.getButtonList().getSelected().getText());

				activeWidgets.add(kmhGroup);
			}
			else {
				mphGroup.getButtonList().select(SpeedUnit.ofMph(roadElement.getSpeedLimit()).getId());
				mphButton.setText(mphGroup.getButtonList().getSelected().getText());

				activeWidgets.add(mphGroup);
			}
		}

		if (roadElement instanceof CrosswalkModel) {
			// The element's current start and end colours and blend index are copied into the
			// three selectors before they are shown.
			signalToggle.getButtonList().setChecked(((CrosswalkModel)roadElement).getMarkerColorStart().getId(), true);
			arrowToggle.getButtonList().setChecked(((CrosswalkModel)roadElement).getMarkerColorEnd().getId(), true);

			valueToggle.setSelected(((CrosswalkModel)roadElement).getBlendIndex());

			refreshSignals();

			activeWidgets.add(signalToggle);
			activeWidgets.add(arrowToggle);
			activeWidgets.add(valueToggle);
		}

		// The colour selector is added under the same condition that lets markerGroupFor build a
		// palette: the type has a non-null allowed-vehicles array.
		if (laneType.getAllowedVehicles() != null)
			activeWidgets.add(colorGroup);

		if (roadElement instanceof TrainCar) {
			activeWidgets.add(wiresGroup);

			// Maps the boolean to the wires option ids: true becomes 1 and false becomes 0, then
			// the button shows the chosen option's icon.
			wiresGroup.getButtonList().setChecked(((TrainCar)roadElement).getShowPath() ? 1 : 0, true);
			wiresButton.setIcon(wiresGroup.getButtonList().getSelected().getIcon());
		}

		if (roadElement instanceof LaneElement) {
			activeWidgets.add(wiresSecondaryGroup);

			// The wire mode is used as the option id directly, so it has to be 1, 2 or 3 for
			// getSelected to find an option.
			wiresSecondaryGroup.getButtonList().setChecked(((LaneElement)roadElement).getWireMode(), true);
			wiresSecondaryButton.setIcon(wiresSecondaryGroup.getButtonList().getSelected().getIcon());
		}

		// Shows exactly the widgets collected above, in the order they were added.
		settingsToggle.replaceItems(activeWidgets.toTypedArray());

		// The palette is fetched from the cache and its selection cleared, then the element's
		// colour is checked; with no colour the marker shows LaneColor.DEFAULT.
		if (markerGroupFor(laneType) != null && roadElement instanceof ColorModel) {		//If the lanes needs to color rules, setup the colors table correspondingly
			final ButtonList<ImageButton> colors = markerGroupFor(laneType);
			colorGroup.setButtonList(colors);

			final LaneColor activeColor = ((ColorModel)roadElement).getStyle();
			if (colorGroup.getButtonList() != null) {
				colorGroup.getButtonList().clearSelection();

				if (activeColor != null)
					colorGroup.getButtonList().setChecked(activeColor.getId(), true);

				colorMarker.setColor(activeColor == null ? LaneColor.DEFAULT : activeColor);
			}
		}

		// The cached list may already hold states from an earlier element, so every supported
		// class's enabled flag is written into it again before it is given to the restrict
		// selector.
		final ButtonList<SelectOption> kinds = roadGroupFor(roadElement);

		// Show the classes that is supported and the state they have
		for (int i = 0; i < roadElement.getLaneTypes().length; i++) {
			final VehicleClass.VehicleKind vehicleClass = roadElement.getLaneTypes()[i];
			final boolean enabled = roadElement.isLaneEnabled(vehicleClass);
			kinds.setChecked(vehicleClass.getId(), enabled);
		}

		restrictGroup.setButtonList(kinds);
	}

	/**
	 * Set the default icon for the lane change button
	 */
	private void updateLaneChangeIcon () {
		// Chooses one of four icons from the two spawn flags, for example left on and right off
		// gives the left-only icon. It casts roadElement, so it is only called after an instanceof
		// LaneChangeModel check.
		if (((LaneChangeModel)roadElement).isSpawnLeft()) {
			if (((LaneChangeModel)roadElement).isSpawnRight())
				laneChangeButton.setIcon(Assets.getInstance().laneChangeBothIcon);
			else
				laneChangeButton.setIcon(Assets.getInstance().laneChangeLeftOnlyIcon);
		}
		else {
			if (((LaneChangeModel)roadElement).isSpawnRight())
				laneChangeButton.setIcon(Assets.getInstance().laneChangeRightOnlyIcon);
			else
				laneChangeButton.setIcon(Assets.getInstance().laneChangeNoneIcon);
		}
	}

	/**
	 * Returns the vehicle class buttons for the given road element's type, built once and cached
	 */
	public ButtonList<SelectOption> roadGroupFor (RoadElement roadElement) {
		// Lists are cached by the element's getNetwork value, so elements with the same value
		// share one list.
		ButtonList<SelectOption> kinds = roadGroups.get(roadElement.getNetwork());
		if (kinds != null)
			return kinds;

		final VehicleClass.VehicleKind[] vehicleClasses = roadElement.getLaneTypes();
		// Omit the SERVICE_VEHICLES classification when it is the last in the list
		final boolean lastIsService = vehicleClasses[vehicleClasses.length - 1] == VehicleClass.VehicleKind.SERVICE_VEHICLES;
		SelectOption[] kindButtons = new SelectOption[lastIsService ? vehicleClasses.length - 1 : vehicleClasses.length];

		for (int i = 0; i < kindButtons.length; i++) {
			final VehicleClass.VehicleKind vehicleClass = vehicleClasses[i];
			final SelectOption option = new SelectOption(vehicleClass.getId(), vehicleClass.getTexture(), vehicleClass.getLabel());
			// With compact buttons on, options are 70 wide and 84 or 70 tall depending on a line
			// break in the label; otherwise they keep their default size.
			if (Game.compactButtons)
				option.setSize(70, vehicleClass.getLabel().contains("\n") ? 84 : 70);

			kindButtons[i] = option;
		}

		// Multi-selection with -1 as the list's second argument, so any mix of classes can be
		// enabled at once.
		final ButtonList<SelectOption> group = new ButtonList<SelectOption>(kindButtons, -1);
		group.setSingleSelection(false);
		group.setCloseOnSelect(false);

		roadGroups.put(roadElement.getNetwork(), group);

		return group;
	}

	/**
	 * Builds and caches a single-selection palette of 46 by 46 colour buttons from the type's
	 * allowed options. A type without options gets null, and that result is not cached.
	 */
	private ButtonList<ImageButton> markerGroupFor (RoadElementType type) {
		ButtonList<ImageButton> markerGroup = markerGroups.get(type);
		if (markerGroup != null)
			return markerGroup;

		final LaneRuleOption[] options = type.getAllowedVehicles();
		if (options == null)
			return null;

		ImageButton[] buttons = new ImageButton[options.length];
		for (int i = 0; i < options.length; i++) {
			final ImageButton colorButton = new ImageButton(options[i]);
			colorButton.setSize(46, 46);

			buttons[i] = colorButton;
		}

		markerGroup = new ButtonList<ImageButton>(buttons, -1);
		markerGroup.setSingleSelection(true);
		markerGroup.setCloseOnSelect(false);

		markerGroups.put(type, markerGroup);
		return  markerGroup;
	}

	public void selectBlopAction (int id) {
		// Checks the option and copies its icon to the action button, so calling this method
		// updates the display without going through the selection listener.
		blopActionGroup.getButtonList().setChecked(id, true);
		blopActionButton.setIcon(blopActionGroup.getButtonList().getById(id).getIcon());

		// Restrictions mode puts the vehicle-class selector in the tool row in place of the type
		// selector. Node and segment modes leave the row as it is and only deactivate both
		// buttons.
		if (id == 4) {		// restrictions
			toolGroup.replaceItems(blopActionGroup, vehicleClassGroup);

			vehicleClassButton.setActive(true);
		}
		else if (id == 3 || id == 2) {		// node or segment
			vehicleClassButton.setActive(false);
			blopTypeButton.setActive(false);
		}
		else {
			toolGroup.replaceItems(blopActionGroup, blopTypeGroup);

			blopTypeButton.setActive(true);
		}

		// The settings panel is shown only for straight (0) and curved (1). Its row also needs
		// settingsEnabled, so for example id 4 hides both, and id 0 with a collapsed row shows
		// only the header.
		final boolean curveMode = id == 0 || id == 1;
		settingsPanel.setVisible(curveMode);
		settingsToggle.setVisible(curveMode && settingsEnabled);
	}

	/**
	 * Every callback has an empty default, so a listener overrides only the events it handles.
	 */
	public static abstract class ToolbarListener {

		/**
		 * Straight line drawing mode has been selected
		 */
		public void onStraight () {}

		/**
		 * Curved line drawing mode has been selected
		 */
		public void onCurved () {}

		/**
		 * Segment editing mode has been selected
		 */
		public void onSegment () {}

		/**
		 * Node editing mode has been selected
		 */
		public void onNode () {}

		/**
		 * Restriction editing mode has been selected
		 */
		public void onRestrictions () {}

		/**
		 * Type has been selected
		 */
		public void onLaneType(RoadElementType type) {}

		/**
		 * Vehicle class has been selected.
		 * @param vehicleClass null if deselected
		 */
		public void onVehicleKind(VehicleClass.VehicleKind vehicleClass) {}
	}
}
