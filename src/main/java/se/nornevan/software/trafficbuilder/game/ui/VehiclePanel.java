/*
 * Settings panel for vehicles with four multi-select color groups, three single-select style
 * groups and two probability sliders. loadSettings stores the Settings2 that the style and slider
 * listeners write into, and copies its lists, styles and probabilities into the widgets. Style and
 * slider changes are written back at once. The color groups are copied into the settings' code
 * lists only when saveSelection is called. One SelectionHandler is shared by every group; it is
 * repositioned on resize and cleared on hide.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.widget.value.SliderRange;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;

public class VehiclePanel extends BaseScreen {
	
	/**
	 * Set by loadSettings. The style listeners use it without a null check, so loadSettings must
	 * run before a style is picked.
	 */
	private Settings2 settings;
	/**
	 * One handler for all seven selector groups; onHide clears its open selector.
	 */
	private final SelectionHandler handler = new SelectionHandler(this);
	private final IconButton vehicleIcon1;
	private final ButtonSelector<ImageButton> laneGroup1;
	private final IconButton vehicleIcon2;
	private final ButtonSelector<ImageButton> laneGroup2;
	private final IconButton vehicleIcon3;
	private final ButtonSelector<ImageButton> laneGroup3;
	private final IconButton vehicleIcon4;
	private final ButtonSelector<ImageButton> laneGroup4;
	private final IconButton vehicleIcon5;
	private final ButtonSelector<SelectOption> vehicleGroup1;
	private final IconButton vehicleIcon6;
	private final ButtonSelector<SelectOption> vehicleGroup2;
	private final ButtonSelector<SelectOption> vehicleGroup3;
	private final IconButton vehicleIcon7;
	private final Slider taxiSlider;
	private final Slider emergencySlider;
	
	public VehiclePanel() {
		// Each color group gets its own buttons built from this shared palette in palette order,
		// so button i in every group stands for COLORS[i].
		LaneColor[] colors = Settings2.COLORS;
		vehicleIcon1 = createLabel(Assets.getInstance().firstColorIcon, Strings.get("bp_color"), true, false);
		laneGroup1 = new ButtonSelector<ImageButton>(vehicleIcon1, 220f);
		ImageButton[] markers1 = new ImageButton[colors.length];
		for (int i=0; i<markers1.length; ++i) {
			markers1[i] = new ImageButton(colors[i]);
			markers1[i].setSize(46f, 46f);
		}
		// The group starts with the first palette color's id. It then allows several colors to be
		// checked at once and marks the checked buttons.
		laneGroup1.setButtonList(new ButtonList<ImageButton>(markers1, colors[0].getId()));
		laneGroup1.getButtonList().setSingleSelection(false);
		laneGroup1.getButtonList().setMarkSelected(true);
		laneGroup1.setSelectionHandler(handler);
		
		// Built the same way as group one. The four color groups differ only in icon and in the
		// Settings2 list they map to in saveSelection and loadSettings.
		vehicleIcon2 = createLabel(Assets.getInstance().secondColorIcon, Strings.get("bp_color"), true, false);
		laneGroup2 = new ButtonSelector<ImageButton>(vehicleIcon2, 220f);
		ImageButton[] markers2 = new ImageButton[colors.length];
		for (int i=0; i<markers2.length; ++i) {
			markers2[i] = new ImageButton(colors[i]);
			markers2[i].setSize(46f, 46f);
		}
		laneGroup2.setButtonList(new ButtonList<ImageButton>(markers2, colors[0].getId()));
		laneGroup2.getButtonList().setSingleSelection(false);
		laneGroup2.getButtonList().setMarkSelected(true);
		laneGroup2.setSelectionHandler(handler);
		
		vehicleIcon3 = createLabel(Assets.getInstance().thirdColorIcon, Strings.get("bp_color"), true, false);
		laneGroup3 = new ButtonSelector<ImageButton>(vehicleIcon3, 220f);
		ImageButton[] markers3 = new ImageButton[colors.length];
		for (int i=0; i<markers3.length; ++i) {
			markers3[i] = new ImageButton(colors[i]);
			markers3[i].setSize(46f, 46f);
		}
		laneGroup3.setButtonList(new ButtonList<ImageButton>(markers3, colors[0].getId()));
		laneGroup3.getButtonList().setSingleSelection(false);
		laneGroup3.getButtonList().setMarkSelected(true);
		laneGroup3.setSelectionHandler(handler);

		vehicleIcon4 = createLabel(Assets.getInstance().fourthColorIcon, Strings.get("bp_color"), true, false);
		laneGroup4 = new ButtonSelector<ImageButton>(vehicleIcon4, 220f);
		ImageButton[] markers4 = new ImageButton[colors.length];
		for (int i=0; i<markers4.length; ++i) {
			markers4[i] = new ImageButton(colors[i]);
			markers4[i].setSize(46f, 46f);
		}
		laneGroup4.setButtonList(new ButtonList<ImageButton>(markers4, colors[0].getId()));
		laneGroup4.getButtonList().setSingleSelection(false);
		laneGroup4.getButtonList().setMarkSelected(true);
		laneGroup4.setSelectionHandler(handler);
		
		vehicleIcon5 = createLabel(Assets.getInstance().firstModeIcon, Strings.get("bp_color"), true, false);
		vehicleGroup1 = new ButtonSelector<SelectOption>(vehicleIcon5, 220f);
		// The options appear in display order 0, 2, 1, 3, but each carries its own id, and the
		// listener stores that id rather than the position.
		SelectOption[] options1 = new SelectOption[] {
				new SelectOption(0, new Image(Assets.getInstance().firstModeOption0), null),
				new SelectOption(2, new Image(Assets.getInstance().firstModeOption2), null),
				new SelectOption(1, new Image(Assets.getInstance().firstModeOption1), null),
				new SelectOption(3, new Image(Assets.getInstance().firstModeOption3), null)
		};
		for (int i=0; i<options1.length; ++i) {
			options1[i].setSize(46f, 46f);
		}
		vehicleGroup1.setButtonList(new ButtonList<SelectOption>(options1, 0));
		vehicleGroup1.getButtonList().setSingleSelection(true);
		vehicleGroup1.getButtonList().setMarkSelected(true);
		vehicleGroup1.setSelectionHandler(handler);
		// Writes the chosen option's id as the ambulance style at once; the boolean argument is
		// not read.
		vehicleGroup1.setSelectionListener(new  ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean b) {
				settings.setAmbulanceStyle(item.getId());
			}

			});
		vehicleIcon6 = createLabel(Assets.getInstance().secondModeIcon, Strings.get("bp_color"), true, false);
		// This selector is 300f wide, against 220f for the first style group, and it holds five
		// options.
		vehicleGroup2 = new ButtonSelector<SelectOption>(vehicleIcon6, 300f);
		SelectOption[] options2 = new SelectOption[] {
				new SelectOption(0, new Image(Assets.getInstance().secondModeOption0), null), 
				new SelectOption(1, new Image(Assets.getInstance().secondModeOption1), null), 
				new SelectOption(2, new Image(Assets.getInstance().secondModeOption2), null), 
				new SelectOption(3, new Image(Assets.getInstance().secondModeOption3), null), 
				new SelectOption(4, new Image(Assets.getInstance().secondModeOption4), null)
		};
		for (int i=0; i<options2.length; ++i) {
			options2[i].setSize(46f, 46f);
		}
		vehicleGroup2.setButtonList(new ButtonList<SelectOption>(options2, 0));
		vehicleGroup2.getButtonList().setSingleSelection(true);
		vehicleGroup2.getButtonList().setMarkSelected(true);
		vehicleGroup2.setSelectionHandler(handler);
		vehicleGroup2.setSelectionListener(new  ButtonSelector.SelectionListener<SelectOption>() {
				@Override
				public void onSelectionChanged(SelectOption item, boolean b) {
					settings.setPoliceStyle(item.getId());
				}
		});
		
		vehicleIcon7 = createLabel(Assets.getInstance().thirdModeIcon, Strings.get("bp_color"), true, false);
		vehicleGroup3 = new ButtonSelector<SelectOption>(vehicleIcon7, 300f);
		// Id 1 is listed first, and the list below starts from 1 where the other style groups
		// start from 0. These buttons are 56 wide instead of 46.
		SelectOption[] options3 = new SelectOption[] {
				new SelectOption(1, new Image(Assets.getInstance().thirdModeOption1), null),
				new SelectOption(2, new Image(Assets.getInstance().thirdModeOption2), null),
				new SelectOption(0, new Image(Assets.getInstance().thirdModeOption0), null),
				new SelectOption(3, new Image(Assets.getInstance().thirdModeOption3), null)
		};
		for (int i=0; i<options3.length; ++i) {
			options3[i].setSize(56f, 46f);
		}
		vehicleGroup3.setButtonList(new ButtonList<SelectOption>(options3, 1));
		vehicleGroup3.getButtonList().setSingleSelection(true);
		vehicleGroup3.getButtonList().setMarkSelected(true);
		vehicleGroup3.setSelectionHandler(handler);
		vehicleGroup3.setSelectionListener(new  ButtonSelector.SelectionListener<SelectOption>() {
			@Override
			public void onSelectionChanged(SelectOption item, boolean b) {
				settings.setFireEngineStyle(item.getId());
			}
		});
		
		// The range is 0 to 1 in 0.05 steps, so the taxi probability takes one of 21 values. The
		// width is the panel width at construction time minus 10.
		taxiSlider = new Slider((int) getWidth() - 10, new SliderRange(0, 1, 0.05f));
		taxiSlider.setListener(new Slider.SliderListener() {
			@Override
			public void onValueChanged(float value) {
				// Slider changes made before loadSettings are dropped, not stored.
				if (settings != null) {
					settings.setVehicleProbability(value);
				}
			}
		});
		taxiSlider.setTitle(Strings.get("taxi"));
		
		emergencySlider = new Slider((int) getWidth() - 10, new SliderRange(0, 1, 0.05f));
		emergencySlider.setListener(new Slider.SliderListener() {
			@Override
			public void onValueChanged(float value) {
				if (settings != null) {
					settings.setEmergencyProbability(value);
				}
			}
		});
		emergencySlider.setTitle(Strings.get("emergencyvehicle"));

		// Layout order is the title, the color groups two per row, the three style groups in one
		// row, then each slider followed by a spacer.
		addTextItem(Strings.get("im_vehicle"));
		addFlowRow(laneGroup1, laneGroup2);
		addFlowRow(laneGroup3, laneGroup4);
		addFlowRow(vehicleGroup1, vehicleGroup2, vehicleGroup3);
		addDefaultSpacer();

		addCenteredRow(taxiSlider);
		addDefaultSpacer();
		
		addCenteredRow(emergencySlider);
		addDefaultSpacer();
		
		refreshLayout();
	}
	
	/**
	 * Centers the panel on the given point and passes the same arguments to the shared handler,
	 * keeping its position in step with the panel.
	 */
	@Override
	public void resize(float x, float y, float scale) {
		centerOn(x, y, scale);
		handler.updatePosition(x, y, scale);
	}
	
	@Override
	public void onHide() {
		super.onHide();
		handler.setOpenSelector(null);
	}
	
	/**
	 * Color groups map in order to bottom codes, top codes, top non-codes and top active codes;
	 * loadSettings uses the same mapping.
	 */
	public void saveSelection(Settings2 settings) {
		readSelection(laneGroup1.getButtonList(), settings.getBottomCodes());
		readSelection(laneGroup2.getButtonList(), settings.getTopCodes());
		readSelection(laneGroup3.getButtonList(), settings.getTopNonCodes());
		readSelection(laneGroup4.getButtonList(), settings.getTopActiveCodes());
	}

	/**
	 * Replaces the list's contents with the ids of the checked buttons, in button order. For
	 * example, if only the second and fourth buttons are checked, the list ends as those two ids
	 * in that order. An empty selection leaves an empty list.
	 */
	private void readSelection(ButtonList<ImageButton> buttons, List<Integer> list) {
		list.clear();
		// The checked states must have one entry per item, because the same index is used into
		// getItems().
		boolean[] selected = buttons.getCheckedStates();
		for (int i=0; i<selected.length; ++i) {
			if (selected[i]) {
				list.add(buttons.getItems()[i].getId());
			}
		}
	}

	/**
	 * Stores settings first so later listener calls have a target, then pushes each stored value
	 * into its widget.
	 */
	public void loadSettings(Settings2 settings) {
		this.settings = settings;
		applySelection(laneGroup1.getButtonList(), settings.getBottomCodes());
		applySelection(laneGroup2.getButtonList(), settings.getTopCodes());
		applySelection(laneGroup3.getButtonList(), settings.getTopNonCodes());
		applySelection(laneGroup4.getButtonList(), settings.getTopActiveCodes());
		taxiSlider.setValue(settings.getVehicleProbability());
		emergencySlider.setValue(settings.getEmergencyProbability());

		// Checks the option whose id matches the stored style.
		vehicleGroup1.getButtonList().setChecked(settings.getAmbulanceStyle(), true);
		vehicleGroup2.getButtonList().setChecked(settings.getPoliceStyle(), true);
		vehicleGroup3.getButtonList().setChecked(settings.getFireEngineStyle(), true);
	}

	/**
	 * Clears the old checks first so the group shows only the stored ids; an empty list leaves
	 * nothing checked. refresh runs once, after all ids are set.
	 */
	private void applySelection(ButtonList<ImageButton> buttons, List<Integer> list) {
		buttons.clearSelection();
		for (int i=0; i<list.size(); ++i) {
			buttons.setChecked(list.get(i), true);
		}
		buttons.refresh();
	}
	
}
