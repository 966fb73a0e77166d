/*
 * Side-panel screen that edits one road element at a time and writes every user change straight
 * back into that element. The constructor builds all widgets once: checkboxes, speed, lane change,
 * vehicle restriction, colour, arrow, marking, signal, crosswalk and wire selectors. Each listener
 * casts the current model to the capability type it edits, applies the change, calls refreshState
 * and then a matching refresh method that redraws the collapsed header icon or text. loadModel
 * must run before any control is used, because several listeners call model without a null check.
 * loadModel copies the model's values into the widgets, chooses which rows to show by type tests,
 * and installs per-network cached button lists into the colour and restriction selectors. One
 * SelectionHandler is shared by every selector and is driven by onHide and resize.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import se.nornevan.software.trafficbuilder.model.signal.palette.LightColors;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.HashMap;
import java.util.Map;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.road.node.ArrowModel;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.CrosswalkModel;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.LaneChangeModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.SpeedUnit;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.traffic.train.TrainCar;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.lights.selector.LightSelector;
import se.nornevan.software.trafficbuilder.lights.selector.PhaseSelector;
import se.nornevan.software.trafficbuilder.lights.selector.SignalSelector;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;
import se.nornevan.software.trafficbuilder.widget.value.SliderRange;

public class SignalEditorScreen extends BaseScreen {

    /**
     * The element being edited. It is null until loadModel runs and is replaced on each call.
     * Listeners read this field when the event fires, not when they were built, so they always act
     * on the most recently loaded element.
     */
    private RoadElement model;
    /**
     * Optional receiver for title clicks. It may stay null; the title listener checks for that
     * before calling it.
     */
    private Listener listener;

    /**
     * Restriction button lists built by directionButtonsFor. They are stored under the element's
     * getNetwork() value, so each list is built once and then reused by every later element that
     * shares that key.
     */
    private final Map<RoadElementType, ButtonList<SelectOption>> cachedDirectionOptions = new HashMap<>();
    /**
     * Colour button lists built by laneButtonsFor, under the same getNetwork() key. A null result
     * is never stored, so a network without allowed-vehicle options is queried again on every
     * load.
     */
    private final Map<RoadElementType, ButtonList<ImageButton>> cachedLaneButtons = new HashMap<>();
    /**
     * Overriding newArray gives the list a concrete b_2 element array, which setButtonList takes in
     * loadModel.
     */
    private final TypedList<Actor> visibleActors = new TypedList<Actor>() {
        // Creates a plain Actor array of the requested size. loadModel rebuilds this list and
        // hands it to buttonGroup.replaceItems as an array.
        @Override
        protected Actor[] newArray(int size) {
            return new Actor[size];
        }
    };

    /**
     * Shared by every selector in the panel. onHide clears its open selector and resize moves it
     * along with the screen.
     */
    private SelectionHandler controlInput;

    /**
     * Toggles the model's active flag. loadModel always adds it as the first visible row.
     */
    private final IconButton visibleCheckbox;

    /**
     * Toggles the model's blocking flag. It is shown only when the model reports isTurnable.
     */
    private final IconButton blockCheckbox;

    /**
     * Toggles the lamp on pedestrian paths. It is shown only for PedestrianPathDefinition models.
     */
    private final IconButton trafficLightCheckbox;

    /**
     * Collapsed header for the kilometre selector. refreshSpeeds replaces its text with the
     * selected speed.
     */
    private final IconButton kmhLabel;

    /**
     * Speed picker built from SpeedUnit.STANDARD. loadModel shows it only for LabelledElement
     * models when the game is metric.
     */
    private final ButtonSelector<SelectOption> kmhSelector;

    /**
     * Collapsed header for the mile selector. refreshSpeeds updates its text the same way as the
     * kilometre header.
     */
    private final IconButton mphLabel;

    /**
     * Speed picker built from SpeedUnit.EXTENDED. loadModel shows it only for LabelledElement
     * models when the game is not metric.
     */
    private final ButtonSelector<SelectOption> mphSelector;

    /**
     * Header whose icon refreshLaneChange sets to one of four states: both, left only, right only
     * or none.
     */
    private final IconButton laneChangeLabel;

    /**
     * Two independent toggles, for left and right lane-change spawning.
     */
    private final ButtonSelector<SelectOption> laneChangeSelector;

    /**
     * Header for the vehicle restriction row.
     */
    private final IconButton restrictLabel;

    /**
     * Its button list is not set in the constructor. loadModel installs one per network through
     * directionButtonsFor.
     */
    private final ButtonSelector<SelectOption> restrictSelector;

    /**
     * Acts both as the header of the colour selector and as a swatch that shows the current lane
     * colour.
     */
    private final ImageButton colorPicker;

    /**
     * It has no list of its own. loadModel installs the cached list from laneButtonsFor when one
     * exists.
     */
    private final ButtonSelector<ImageButton> colorSelector;

    /**
     * Header whose icon refreshArrows derives from the model's arrow flags.
     */
    private final IconButton arrowsLabel;

    /**
     * Nine arrow options. Their ids differ from their array positions, and every lookup in this
     * class goes by id.
     */
    private final ButtonSelector<SelectOption> arrowSelector;

    /**
     * Sets the arrow scale, from 0 to 1 in steps of 0.01. It sits inside the arrow selector's
     * panel.
     */
    private final Slider arrowSlider;

    /**
     * Header whose icon refreshMarkings derives from the lane element's icon type.
     */
    private final IconButton markingsLabel;

    /**
     * Single-choice marking picker. Choosing nothing is allowed and means no marking.
     */
    private final ButtonSelector<SelectOption> markingSelector;

    /**
     * Sets the marking size as a fraction of the element's length.
     */
    private final Slider markingSlider;

    /**
     * Together with arrowRightButton, forms a two-way choice of crossing colour: Primary here,
     * Secondary there.
     */
    private final ImageButton arrowLeftButton;

    private final ImageButton arrowRightButton;

    /**
     * Together with markingRightButton, forms the same two-way choice for the marking colour.
     */
    private final ImageButton markingLeftButton;

    private final ImageButton markingRightButton;

    /**
     * Sets the crosswalk marker's start colour from LightColors.OPTIONS.
     */
    private final LightSelector signalTypeSelector;

    /**
     * Sets the crosswalk marker's end colour from LightColors.OPTIONS.
     */
    private final PhaseSelector signalPhaseSelector;

    /**
     * Sets the crosswalk's blend index to the chosen int.
     */
    private final SignalSelector signalDelaySelector;

    /**
     * Header whose icon mirrors the selected crossing-mode texture.
     */
    private final IconButton crosswalkLabel;

    /**
     * Five crossing modes. Exactly one must always be selected.
     */
    private final ButtonSelector<SelectOption> crosswalkSelector;

    /**
     * Half-width header for the two-state wire choice used by TrainCar.
     */
    private final IconButton wiresLabel;

    /**
     * Option id 1 shows the path and id 0 hides it.
     */
    private final ButtonSelector<SelectOption> wireSelector;

    /**
     * Half-width header for the three-state wire choice used by LaneElement.
     */
    private final IconButton wiresLabel2;

    /**
     * The option id is passed to setWireMode unchanged.
     */
    private final ButtonSelector<SelectOption> wireSelector2;

    /**
     * Flow row whose items loadModel replaces with the actors that suit the current model.
     */
    private final ButtonGroup buttonGroup;

    /**
     * Builds every widget once and wires each listener to the mutable model field. Nothing here
     * reads model, so no element is needed yet. The width must be set first, because the wire
     * headers later take half of getWidth().
     */
    public SignalEditorScreen(final GameContext ctx) {
        super();
        setWidth(200);
        // Created before any selector so that every setSelectionHandler call below receives the
        // same instance.
        controlInput = new SelectionHandler(this);

        // The title row's button. Clicking it reports the current model to the listener.
        Actor title = addTextButtonItem();
        title.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onModelChanged(model);
                }
            }
        });

        this.visibleCheckbox = createLabel(Assets.getInstance().visibleIcon, Strings.get("ssp_visible"), true, false);
        this.visibleCheckbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flips its own checked state first and then copies the new state into the model,
                // so the model always receives the value after the click.
                visibleCheckbox.setChecked(!visibleCheckbox.isChecked());
                model.setActive(visibleCheckbox.isChecked());
            }
        });

        this.blockCheckbox = createLabel(Assets.getInstance().blockIcon, Strings.get("ssp_block"), true, false);
        this.blockCheckbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flip-then-write order as the visibility toggle, applied to the blocking
                // flag.
                blockCheckbox.setChecked(!blockCheckbox.isChecked());
                model.setBlocking(blockCheckbox.isChecked());
            }
        });

        this.trafficLightCheckbox = createLabel(Assets.getInstance().trafficLightIcon, Strings.get("np_trafficlight"), true, false);
        this.trafficLightCheckbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The checkbox flips for any model, but only a PedestrianPathDefinition stores the
                // lamp state and receives onEvent with the GameContext captured from the
                // constructor.
                trafficLightCheckbox.setChecked(!trafficLightCheckbox.isChecked());
                if (model instanceof PedestrianPathDefinition) {
                    model.setLamp(trafficLightCheckbox.isChecked());
                    model.onEvent(ctx);
                }
            }
        });

        this.kmhLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("aa_kmh"), true, false);
        this.kmhSelector = new ButtonSelector<>(kmhLabel, 160);
        this.kmhSelector.setSelectionHandler(controlInput);
        // Builds one option per STANDARD unit. Each option's id is the unit's id and its text is
        // the unit's speed, so refreshSpeeds can copy that text straight into the header.
        SelectOption[] kmhButtons = new SelectOption[SpeedUnit.STANDARD.length];
        for (int i = 0; i < SpeedUnit.STANDARD.length; i++) {
            kmhButtons[i] = new SelectOption(SpeedUnit.STANDARD[i].getId(), String.valueOf(SpeedUnit.STANDARD[i].getSpeed()), null);
            kmhButtons[i].setSize(40, 40);
        }
        this.kmhSelector.setButtonList(new ButtonList<>(kmhButtons, 50));
        // Single selection, so picking one speed unchecks the previous one.
        this.kmhSelector.getButtonList().setSingleSelection(true);
        this.kmhSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                // Maps the option id back to its unit with Units.findById and stores that unit's
                // getSpeed as the limit. Other model types ignore the choice.
                if (model instanceof LabelledElement) {
                    ((LabelledElement)model).setSpeedLimit(Units.findById(SpeedUnit.STANDARD, option.getId()).getSpeed());
                    model.refreshState(false);
                    refreshSpeeds();
                }
            }
        });

        this.mphLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("aa_mph"), true, false);
        this.mphSelector = new ButtonSelector<>(mphLabel, 160);
        this.mphSelector.setSelectionHandler(controlInput);
        // Same layout as the kilometre list. Each option's text comes from the EXTENDED unit's
        // getCost, while the model still receives getSpeed.
        SelectOption[] mphButtons = new SelectOption[SpeedUnit.EXTENDED.length];
        for (int i = 0; i < SpeedUnit.EXTENDED.length; i++) {
            mphButtons[i] = new SelectOption(SpeedUnit.EXTENDED[i].getId(), String.valueOf(SpeedUnit.EXTENDED[i].getCost()), null);
            mphButtons[i].setSize(40, 40);
        }
        this.mphSelector.setButtonList(new ButtonList<>(mphButtons, 50));
        this.mphSelector.getButtonList().setSingleSelection(true);
        this.mphSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof LabelledElement) {
                    ((LabelledElement)model).setSpeedLimit(Units.findById(SpeedUnit.EXTENDED, option.getId()).getSpeed());
                    model.refreshState(false);
                    refreshSpeeds();
                }
            }
        });

        this.laneChangeLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_laneChange"), true, false);
        this.laneChangeSelector = new ButtonSelector<>(laneChangeLabel, 300);
        this.laneChangeSelector.setSelectionHandler(controlInput);
        // Id 0 is left and id 1 is right. Multiple selection with no required choice lets the user
        // enable both sides, one side or neither.
        SelectOption[] directionButtons = new SelectOption[2];
        directionButtons[0] = new SelectOption(0, Assets.getInstance().laneChangeLeftIcon, null);
        directionButtons[1] = new SelectOption(1, Assets.getInstance().laneChangeRightIcon, null);
        for (SelectOption directionButton : directionButtons) {
            directionButton.setSize(46, 46);
        }
        this.laneChangeSelector.setButtonList(new ButtonList<>(directionButtons, -1));
        this.laneChangeSelector.getButtonList().setSingleSelection(false);
        this.laneChangeSelector.getButtonList().setSelectionRequired(false);
        this.laneChangeSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof LaneChangeModel) {

                    // The checked argument carries the new state of the toggled side only; the
                    // other side keeps its current value.
                    if (option.getId() == 0) {
                        ((LaneChangeModel)model).setSpawnLeft(checked);
                    } else if (option.getId() == 1) {
                        ((LaneChangeModel)model).setSpawnRight(checked);
                    }

                    model.refreshState(true);
                    // Re-reads both flags from the model, so the buttons and the four-state header
                    // icon match what was actually stored.
                    refreshLaneChange();
                }
            }
        });

        this.restrictLabel = createLabel(Assets.getInstance().restrictIcon, Strings.get("ssp_restrict"), true, false);
        this.restrictSelector = new ButtonSelector<>(restrictLabel, 300);
        this.restrictSelector.setSelectionHandler(controlInput);
        // The option id is a VehicleKind id, because directionButtonsFor builds the options that
        // way, and checked tells whether that kind is now allowed.
        this.restrictSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                model.setLaneEnabledById(option.getId(), checked);
                model.refreshState(true);
            }
        });

        // Starts at LaneColor.DEFAULT until loadModel applies the element's style.
        this.colorPicker = new ImageButton(LaneColor.DEFAULT, Strings.get("bp_color"));
        BaseScreen.sizeLabel(this.colorPicker, false);
        this.colorSelector = new ButtonSelector<>(colorPicker, 250);
        this.colorSelector.setSelectionHandler(controlInput);
        this.colorSelector.setSelectionListener(new ButtonSelector.SelectionListener<ImageButton>() {
            @Override
            public void onSelectionChanged(ImageButton button, boolean checked) {
                if (button.isChecked()) {
                    colorPicker.setColor(button.getLaneColor());
                    ((ColorModel)model).setStyle(button.getLaneColor());
                } else {
                    colorPicker.setColor(LaneColor.DEFAULT);
                    ((ColorModel)model).setStyle((LaneColor)null);
                }
                model.refreshState(false);
            }
        });

        this.arrowsLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_arrows"), true, false);
        this.arrowSelector = new ButtonSelector<>(arrowsLabel, 180);
        this.arrowSelector.setSelectionHandler(controlInput);
        // Option ids: 0 straight, 4 small straight, 5 small right, 1 left, 2 right, 3 down, 7
        // curved left, 8 curved right, 6 curved down.
        SelectOption[] arrowButtons = new SelectOption[9];
        arrowButtons[0] = new SelectOption(0, Assets.getInstance().arrowStraightIcon, null);
        arrowButtons[1] = new SelectOption(4, Assets.getInstance().arrowSmallStraightIcon, null);
        arrowButtons[2] = new SelectOption(5, Assets.getInstance().arrowSmallRightIcon, null);
        arrowButtons[3] = new SelectOption(1, Assets.getInstance().arrowLeftIcon, null);
        arrowButtons[4] = new SelectOption(2, Assets.getInstance().arrowRightIcon, null);
        arrowButtons[5] = new SelectOption(3, Assets.getInstance().arrowDownIcon, null);
        arrowButtons[6] = new SelectOption(7, Assets.getInstance().arrowCurvedLeftIcon, null);
        arrowButtons[7] = new SelectOption(8, Assets.getInstance().arrowCurvedRightIcon, null);
        arrowButtons[8] = new SelectOption(6, Assets.getInstance().arrowCurvedDownIcon, null);
        for (SelectOption arrowButton : arrowButtons) {
            arrowButton.setSize(46, 46);
        }
        this.arrowSelector.setButtonList(new ButtonList<>(arrowButtons, 0));
        // Multiple selection so that plain arrows can be combined. The listener below enforces
        // which combinations are allowed.
        this.arrowSelector.getButtonList().setSingleSelection(false);
        this.arrowSelector.getButtonList().setSelectionRequired(false);
        this.arrowSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                // Exclusive arrows clear all others; plain and curved arrows exclude each other
                if (checked) {
                    // Example: while 0 is checked, checking 2 unchecks 0, the small arrows 4 and
                    // 5, and the curved arrows 6 to 8, leaving only right. Checking 7 instead
                    // unchecks 0, 4, 5 and the plain arrows 1 to 3. Unchecking a button skips this
                    // block entirely.
                    if (option.getId() == 0) {
                        arrowSelector.getButtonList().clearSelection();
                        arrowSelector.getButtonList().select(0);

                    } else if (option.getId() == 4) {
                        arrowSelector.getButtonList().clearSelection();
                        arrowSelector.getButtonList().select(4);

                    } else if (option.getId() == 5) {
                        arrowSelector.getButtonList().clearSelection();
                        arrowSelector.getButtonList().select(5);

                    } else if (option.getId() == 2 || option.getId() == 1 || option.getId() == 3) {
                        arrowSelector.getButtonList().setChecked(0, false);
                        arrowSelector.getButtonList().setChecked(4, false);
                        arrowSelector.getButtonList().setChecked(5, false);
                        arrowSelector.getButtonList().setChecked(8, false);
                        arrowSelector.getButtonList().setChecked(7, false);
                        arrowSelector.getButtonList().setChecked(6, false);

                    } else if (option.getId() == 8 || option.getId() == 7 || option.getId() == 6) {
                        arrowSelector.getButtonList().setChecked(0, false);
                        arrowSelector.getButtonList().setChecked(4, false);
                        arrowSelector.getButtonList().setChecked(5, false);
                        arrowSelector.getButtonList().setChecked(2, false);
                        arrowSelector.getButtonList().setChecked(1, false);
                        arrowSelector.getButtonList().setChecked(3, false);
                    }
                }

                // Plain and curved buttons set the same left, right and reverse flags, and
                // setCurved records which family was used. Example: with 7 and 6 checked, left is
                // true, reverse is true, right is false and curved is true.
                if (model instanceof ArrowModel) {

                    ArrowModel arrowModel = (ArrowModel)model;
                    boolean left = arrowSelector.getButtonList().getById(1).isChecked();
                    boolean leftCurved = arrowSelector.getButtonList().getById(7).isChecked();

                    boolean right = arrowSelector.getButtonList().getById(2).isChecked();
                    boolean rightCurved = arrowSelector.getButtonList().getById(8).isChecked();

                    boolean downCurved = arrowSelector.getButtonList().getById(6).isChecked();

                    arrowModel.setStraightArrow(arrowSelector.getButtonList().getById(0).isChecked());

                    arrowModel.setLeftArrow(left || leftCurved);
                    arrowModel.setRightArrow(right || rightCurved);
                    arrowModel.setReverseArrow(arrowSelector.getButtonList().getById(3).isChecked() || downCurved);
                    arrowModel.setFlagArrow(arrowSelector.getButtonList().getById(4).isChecked());
                    arrowModel.setFlagArrowAlt(arrowSelector.getButtonList().getById(5).isChecked());
                    arrowModel.setCurved(leftCurved || rightCurved || downCurved);
                }


                // Runs for any model. refreshArrows then recomputes the button states from the
                // model, so the buttons always reflect what was stored.
                model.refreshState(false);
                refreshArrows();
            }
        });

        // The slider is ten units narrower than the panel, placed five units in, at the panel's
        // current height. The panel then grows to slider bottom plus five, stacking the slider
        // under the arrow buttons.
        this.arrowSlider = new Slider((int)arrowSelector.getPanel().getWidth() - 10, new SliderRange(0.0F, 1.0F, 0.01F, Strings.get("ssp_position")));
        this.arrowSlider.setPosition(5, arrowSelector.getPanel().getHeight());
        this.arrowSelector.getPanel().addActor(arrowSlider);
        this.arrowSelector.getPanel().setHeight(arrowSlider.getY() + arrowSlider.getHeight() + 5);
        this.arrowSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // The raw slider value, from 0 to 1, is stored as the arrow scale without any
                // scaling.
                if (model instanceof LaneElement) {
                    ((LaneElement)model).setArrowScale(value);
                    model.refreshState(false);
                }
            }
        });

        this.arrowLeftButton = new ImageButton(DrawContext.PrimaryColor);
        this.arrowLeftButton.setSize(46, 46);
        // Placed just left of the panel's centre. The panel grows to fit it, and the right button
        // then shares the same row, so no second resize is needed.
        this.arrowLeftButton.setPosition(arrowSelector.getPanel().getWidth() / 2.0F - this.arrowLeftButton.getWidth(), arrowSelector.getPanel().getHeight());
        this.arrowSelector.getPanel().addActor(this.arrowLeftButton);
        this.arrowSelector.getPanel().setHeight(this.arrowLeftButton.getY() + this.arrowLeftButton.getHeight() + 5);
        this.arrowLeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Emulates a two-way choice by hand: this button is checked, its partner is
                // cleared, and the crossing colour becomes PrimaryColor.
                arrowRightButton.setChecked(false);
                arrowLeftButton.setChecked(true);

                if (model instanceof LaneElement) {
                    ((LaneElement)model).setCrossingColor(DrawContext.PrimaryColor);
                }
            }
        });

        this.arrowRightButton = new ImageButton(DrawContext.SecondaryColor);
        this.arrowRightButton.setSize(46, 46);
        // Starts at the panel's centre, on the row the left button already occupies.
        this.arrowRightButton.setPosition(arrowSelector.getPanel().getWidth() / 2.0F, arrowLeftButton.getY());
        this.arrowSelector.getPanel().addActor(this.arrowRightButton);
        this.arrowRightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Mirror of the left button: it checks itself, clears its partner and stores
                // SecondaryColor.
                arrowRightButton.setChecked(true);
                arrowLeftButton.setChecked(false);

                if (model instanceof LaneElement) {
                    ((LaneElement)model).setCrossingColor(DrawContext.SecondaryColor);
                }
            }
        });

        this.markingsLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_markings"), true, false);
        this.markingSelector = new ButtonSelector<>(markingsLabel, 180);
        this.markingSelector.setSelectionHandler(controlInput);
        // Option ids: 1 white line, 3 yellow line, 2 first white, 4 first yellow, 5 breakline, 7
        // parking stripes, 8 double stripes, 6 text.
        SelectOption[] markingButtons = new SelectOption[8];
        markingButtons[0] = new SelectOption(1, Assets.getInstance().markingWhiteLineIcon, null);
        markingButtons[1] = new SelectOption(3, Assets.getInstance().markingYellowLineIcon, null);
        markingButtons[2] = new SelectOption(2, Assets.getInstance().markingFirstWhiteIcon, null);
        markingButtons[3] = new SelectOption(4, Assets.getInstance().markingFirstYellowIcon, null);
        markingButtons[4] = new SelectOption(5, Assets.getInstance().markingBreaklineIcon, null);
        markingButtons[5] = new SelectOption(7, Assets.getInstance().markingParkingStripesIcon, null);
        markingButtons[6] = new SelectOption(8, Assets.getInstance().markingDoubleStripesIcon, null);
        markingButtons[7] = new SelectOption(6, Assets.getInstance().markingTextIcon, null);
        for (SelectOption markingButton : markingButtons) {
            markingButton.setSize(46, 46);
        }
        this.markingSelector.setButtonList(new ButtonList<>(markingButtons, -1));
        this.markingSelector.getButtonList().setSingleSelection(true);
        this.markingSelector.getButtonList().setSelectionRequired(false);
        this.markingSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof LaneElement) {
                    // Both are captured as finals so that the asynchronous text dialog edits the
                    // element that was current at click time, even if loadModel swaps the model
                    // before the user answers.
                    final LaneElement laneElement = (LaneElement)model;
                    final RoadElement element = model;

                    // The text marking asks the user for its text
                    if (option.getId() == 6) {
                        markingSelector.getButtonList().setChecked(option.getId(), true);
                        AccountManager.getInstance().getView().showTextInput(new com.badlogic.gdx.Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                laneElement.setIcon(option.getId(), text);
                                element.refreshState(false);
                                refreshMarkings();
                            }

                            @Override
                            public void canceled() {
                                markingSelector.getButtonList().clearSelection();
                                laneElement.setIcon(0, null);
                                refreshMarkings();
                            }
                        }, Strings.get("ssp_markings"), laneElement.getIconText(), "", 64);

                    } else if (checked) {
                        // Any other marking stores its id with null text. Unchecking the only
                        // selection stores 0, which refreshMarkings shows as blankIcon.
                        laneElement.setIcon(option.getId(), null);

                    } else {
                        laneElement.setIcon(0, null);
                    }
                    model.refreshState(false);
                    refreshMarkings();
                }
            }
        });

        // Same stacking as the arrow slider: inset by five, placed at the panel's current height,
        // and the panel grows to fit.
        this.markingSlider = new Slider((int)markingSelector.getPanel().getWidth() - 10, new SliderRange(0.0F, 1.0F, 0.01F, Strings.get("ssp_position")));
        this.markingSlider.setPosition(5, markingSelector.getPanel().getHeight());
        this.markingSelector.getPanel().addActor(markingSlider);
        this.markingSelector.getPanel().setHeight(markingSlider.getY() + markingSlider.getHeight() + 5);
        this.markingSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Stored as an absolute size. Example: on an element of length 20, a slider value
                // of 0.25 gives a size of 5. loadModel divides 5 by 20 to restore 0.25.
                if (model instanceof LaneElement) {
                    ((LaneElement)model).setIconSize(value * model.getLength());
                    model.refreshState(false);
                }
            }
        });

        this.markingLeftButton = new ImageButton(DrawContext.PrimaryColor);
        this.markingLeftButton.setSize(46, 46);
        // The same left-of-centre placement and panel growth as the arrow colour buttons.
        this.markingLeftButton.setPosition(markingSelector.getPanel().getWidth() / 2.0F - this.markingLeftButton.getWidth(), markingSelector.getPanel().getHeight());
        this.markingSelector.getPanel().addActor(this.markingLeftButton);
        this.markingSelector.getPanel().setHeight(this.markingLeftButton.getY() + this.markingLeftButton.getHeight() + 5);
        this.markingLeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Two-way choice done by hand: this button is checked, its partner is cleared, and
                // the marking colour becomes PrimaryColor.
                markingRightButton.setChecked(false);
                markingLeftButton.setChecked(true);

                if (model instanceof LaneElement) {
                    ((LaneElement)model).setIconColor(DrawContext.PrimaryColor);
                }
            }
        });

        this.markingRightButton = new ImageButton(DrawContext.SecondaryColor);
        this.markingRightButton.setSize(46, 46);
        this.markingRightButton.setPosition(markingSelector.getPanel().getWidth() / 2.0F, markingLeftButton.getY());
        this.markingSelector.getPanel().addActor(this.markingRightButton);
        this.markingRightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Mirror of the left button: it stores SecondaryColor as the marking colour.
                markingRightButton.setChecked(true);
                markingLeftButton.setChecked(false);

                if (model instanceof LaneElement) {
                    ((LaneElement)model).setIconColor(DrawContext.SecondaryColor);
                }
            }
        });

        // The option id is looked up in LightColors.OPTIONS to get the start colour. The signal
        // rows are refreshed even when the model is not a CrosswalkModel.
        this.signalTypeSelector = LightSelector.create();
        this.signalTypeSelector.setSelectionHandler(controlInput);
        this.signalTypeSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof CrosswalkModel) {
                    ((CrosswalkModel)model).setMarkerColorStart(LaneColor.findById(LightColors.OPTIONS, option.getId()));
                }
                refreshSignalOptions();
            }
        });

        // Same lookup as the type selector, but it sets the end colour.
        this.signalPhaseSelector = PhaseSelector.create();
        this.signalPhaseSelector.setSelectionHandler(controlInput);
        this.signalPhaseSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof CrosswalkModel) {
                    ((CrosswalkModel)model).setMarkerColorEnd(LaneColor.findById(LightColors.OPTIONS, option.getId()));
                }
                refreshSignalOptions();
            }
        });

        this.signalDelaySelector = SignalSelector.create();
        this.signalDelaySelector.setSelectionHandler(controlInput);
        // This selector reports a plain int, which becomes the crosswalk's blend index without any
        // lookup.
        this.signalDelaySelector.setListener(new SignalSelector.SelectionListener() {
            @Override
            public void onSelected(int option) {
                if (model instanceof CrosswalkModel) {
                    ((CrosswalkModel)model).setBlendIndex(option);
                }
            }
        });

        this.crosswalkLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_crosswalk"), true, false);
        this.crosswalkSelector = new ButtonSelector<>(crosswalkLabel, 300);
        this.crosswalkSelector.setSelectionHandler(controlInput);
        // Crossing-mode ids 0 to 4 match their array positions, and each option shows a texture
        // image rather than an icon.
        SelectOption[] crossingModes = new SelectOption[5];
        crossingModes[0] = new SelectOption(0, new Image(Assets.getInstance().crosswalkNoneTexture), null);
        crossingModes[1] = new SelectOption(1, new Image(Assets.getInstance().crosswalkLineTexture), null);
        crossingModes[2] = new SelectOption(2, new Image(Assets.getInstance().crosswalkStripesTexture), null);
        crossingModes[3] = new SelectOption(3, new Image(Assets.getInstance().crosswalkBlockTexture), null);
        crossingModes[4] = new SelectOption(4, new Image(Assets.getInstance().crosswalkSignalsTexture), null);
        for (SelectOption button : crossingModes) {
            button.setSize(46, 46);
        }
        this.crosswalkSelector.setButtonList(new ButtonList<>(crossingModes, 2));
        this.crosswalkSelector.getButtonList().setSingleSelection(true);
        // Single selection that is required, so one mode is always chosen and getSelected below is
        // never empty after a click.
        this.crosswalkSelector.getButtonList().setSelectionRequired(true);
        this.crosswalkSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof PedestrianPathDefinition) {

                    ((PedestrianPathDefinition)model).setVariant(option.getId());
                    // The icon is read from the list's current selection rather than from the
                    // clicked option, so the header shows whatever the list ends up holding.
                    crosswalkLabel.setIcon(crosswalkSelector.getButtonList().getSelected().getDrawable());
                }
            }
        });

        this.wiresLabel = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
        // Half of the screen width set at the top of the constructor, so a width of 200 gives a
        // header 100 wide.
        this.wiresLabel.setWidth(getWidth() / 2.0F);
        this.wireSelector = new ButtonSelector<>(wiresLabel, 300);
        // Id 1 means connected and id 0 means disconnected, which matches the setShowPath(id == 1)
        // test and the mapping in loadModel.
        SelectOption[] wireButtons = new SelectOption[2];
        wireButtons[0] = new SelectOption(1, Assets.getInstance().wiresConnectedIcon, null);
        wireButtons[1] = new SelectOption(0, Assets.getInstance().wiresDisconnectedIcon, null);
        for (SelectOption wireButton : wireButtons) {
            wireButton.setSize(46, 46);
        }
        this.wireSelector.setButtonList(new ButtonList<>(wireButtons, 1));
        this.wireSelector.getButtonList().setSingleSelection(true);
        this.wireSelector.getButtonList().setSelectionRequired(true);
        this.wireSelector.setSelectionHandler(controlInput);
        this.wireSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof TrainCar) {
                    ((TrainCar)model).setShowPath(option.getId() == 1);
                }
                // The header icon and refreshState run for any model, even when it is not a
                // TrainCar.
                wiresLabel.setIcon(option.getIcon());
                model.refreshState(true);
            }
        });

        this.wiresLabel2 = createLabel(Assets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
        this.wiresLabel2.setWidth(getWidth() / 2.0F);
        this.wireSelector2 = new ButtonSelector<>(wiresLabel2, 300);
        // Three modes with ids 1, 2 and 3, passed to setWireMode as they are and read back by
        // loadModel through getWireMode.
        SelectOption[] wireButtons2 = new SelectOption[3];
        wireButtons2[0] = new SelectOption(1, Assets.getInstance().wiresConnectedIcon, null);
        wireButtons2[1] = new SelectOption(2, Assets.getInstance().wiresNoDecoIcon, null);
        wireButtons2[2] = new SelectOption(3, Assets.getInstance().wiresDisconnectedIcon, null);
        for (SelectOption wireButton : wireButtons2) {
            wireButton.setSize(46, 46);
        }
        this.wireSelector2.setButtonList(new ButtonList<>(wireButtons2, 1));
        this.wireSelector2.getButtonList().setSingleSelection(true);
        this.wireSelector2.getButtonList().setSelectionRequired(true);
        this.wireSelector2.setSelectionHandler(controlInput);
        this.wireSelector2.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption option, boolean checked) {
                if (model instanceof LaneElement) {
                    ((LaneElement)model).setWireMode(option.getId());
                }
                // The header icon mirrors the chosen mode, and refreshState runs for any model
                // type.
                wiresLabel2.setIcon(option.getIcon());
                model.refreshState(true);
            }
        });

        // The title row is added first. The flow row starts with the visibility and block toggles,
        // and loadModel later replaces its items.
        addTextItem(Strings.get("ssp_title"), new Actor[] { title });
        this.buttonGroup = addFlowRow(new Actor[] {visibleCheckbox, blockCheckbox });
        refreshLayout();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clears the shared handler's open selector when the screen hides.
        this.controlInput.setOpenSelector(null);
    }

    @Override
    public void resize(float delta, float width, float height) {
        // The screen aligns itself to the right edge first, and then the shared handler
        // repositions for the same size.
        alignRight(delta, width, height);
        this.controlInput.updatePosition(delta, width, height);
    }

    /**
     * Does nothing unless the model is a LaneChangeModel. It picks one of four header icons from
     * the two spawn flags and then sets toggles 0 and 1 to match.
     */
    private void refreshLaneChange() {
        if (this.model instanceof LaneChangeModel) {
            LaneChangeModel laneChangeModel = (LaneChangeModel)this.model;
            if (laneChangeModel.isSpawnLeft()) {
                if (laneChangeModel.isSpawnRight()) {
                    this.laneChangeLabel.setIcon(Assets.getInstance().laneChangeBothIcon);
                } else {
                    this.laneChangeLabel.setIcon(Assets.getInstance().laneChangeLeftOnlyIcon);
                }
            } else if (laneChangeModel.isSpawnRight()) {
                this.laneChangeLabel.setIcon(Assets.getInstance().laneChangeRightOnlyIcon);
            } else {
                this.laneChangeLabel.setIcon(Assets.getInstance().laneChangeNoneIcon);
            }

            this.laneChangeSelector.getButtonList().setChecked(0, laneChangeModel.isSpawnLeft());
            this.laneChangeSelector.getButtonList().setChecked(1, laneChangeModel.isSpawnRight());
        }
    }

    /**
     * Writes button states from the model with a fixed order of precedence: straight first, then
     * the flag arrows, then plain or curved combinations. The header icon ignores the curved flag,
     * so left plus reverse shows arrowLeftDownIcon whether the arrows are plain or curved.
     */
    private void refreshArrows() {
        if (this.model instanceof ArrowModel) {
            ArrowModel arrowModel = (ArrowModel)this.model;
            if (arrowModel.isStraightArrow()) {
                this.arrowsLabel.setIcon(Assets.getInstance().arrowStraightIcon);
                this.arrowSelector.getButtonList().setChecked(0, true);
                this.arrowSelector.getButtonList().setChecked(1, false);
                this.arrowSelector.getButtonList().setChecked(2, false);
                this.arrowSelector.getButtonList().setChecked(3, false);
                this.arrowSelector.getButtonList().setChecked(4, false);
                this.arrowSelector.getButtonList().setChecked(5, false);
                this.arrowSelector.getButtonList().setChecked(7, false);
                this.arrowSelector.getButtonList().setChecked(8, false);
                this.arrowSelector.getButtonList().setChecked(6, false);

            } else if (arrowModel.isFlagArrow() || arrowModel.isFlagArrowAlt()) {
                // The plain flag arrow wins when both flags are set.
                this.arrowsLabel.setIcon(arrowModel.isFlagArrow() ? Assets.getInstance().arrowSmallStraightIcon : Assets.getInstance().arrowSmallRightIcon);

                this.arrowSelector.getButtonList().setChecked(0, false);
                this.arrowSelector.getButtonList().setChecked(1, false);
                this.arrowSelector.getButtonList().setChecked(2, false);
                this.arrowSelector.getButtonList().setChecked(3, false);
                this.arrowSelector.getButtonList().setChecked(4, arrowModel.isFlagArrow());
                this.arrowSelector.getButtonList().setChecked(5, arrowModel.isFlagArrowAlt());
                this.arrowSelector.getButtonList().setChecked(7, false);
                this.arrowSelector.getButtonList().setChecked(8, false);
                this.arrowSelector.getButtonList().setChecked(6, false);

            } else {

                this.arrowSelector.getButtonList().setChecked(0, false);
                // Each plain button is checked only when its flag is set and curved is false. Ids
                // 7, 8 and 6 take the same flags when curved is true, so only one family is ever
                // checked.
                this.arrowSelector.getButtonList().setChecked(1, arrowModel.isLeftArrow() && !arrowModel.isCurved());
                this.arrowSelector.getButtonList().setChecked(2, arrowModel.isRightArrow() && !arrowModel.isCurved());
                this.arrowSelector.getButtonList().setChecked(3, arrowModel.isReverseArrow() && !arrowModel.isCurved());
                this.arrowSelector.getButtonList().setChecked(4, false);
                this.arrowSelector.getButtonList().setChecked(5, false);
                this.arrowSelector.getButtonList().setChecked(7, arrowModel.isLeftArrow() && arrowModel.isCurved());
                this.arrowSelector.getButtonList().setChecked(8, arrowModel.isRightArrow() && arrowModel.isCurved());
                this.arrowSelector.getButtonList().setChecked(6, arrowModel.isReverseArrow() && arrowModel.isCurved());

                if (arrowModel.isLeftArrow()) {
                    if (arrowModel.isRightArrow()) {
                        if (arrowModel.isReverseArrow()) {
                            this.arrowsLabel.setIcon(Assets.getInstance().arrowLeftRightDownIcon);
                        } else {
                            this.arrowsLabel.setIcon(Assets.getInstance().arrowLeftRightIcon);
                        }

                    } else {
                        if (arrowModel.isReverseArrow()) {
                            this.arrowsLabel.setIcon(Assets.getInstance().arrowLeftDownIcon);
                        } else {
                            this.arrowsLabel.setIcon(Assets.getInstance().arrowLeftIcon);
                        }
                    }
                } else if (arrowModel.isRightArrow()) {
                    if (arrowModel.isReverseArrow()) {
                        this.arrowsLabel.setIcon(Assets.getInstance().arrowRightDownIcon);
                    } else {
                        this.arrowsLabel.setIcon(Assets.getInstance().arrowRightIcon);
                    }
                } else {
                    if (arrowModel.isReverseArrow()) {
                        this.arrowsLabel.setIcon(Assets.getInstance().arrowDownIcon);
                    } else {
                        this.arrowsLabel.setIcon(Assets.getInstance().arrowNoneIcon);
                    }
                }
            }
        }
    }

    /**
     * Copies each selector's selected text into its header. With no selection, the header keeps
     * its previous text.
     */
    private void refreshSpeeds() {
        SelectOption kmhOption = this.kmhSelector.getButtonList().getSelected();
        if (kmhOption != null) {
            this.kmhLabel.setText(kmhOption.getText());
        }
        SelectOption mphOption = this.mphSelector.getButtonList().getSelected();
        if (mphOption != null) {
            this.mphLabel.setText(mphOption.getText());
        }
    }

    /**
     * Maps icon types 1 to 6 to their header icons. Any other value, including 0 for no marking,
     * shows blankIcon.
     */
    private void refreshMarkings() {
        if (this.model instanceof LaneElement) {
            switch(((LaneElement)model).getIconType()) {
                case 1: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingWhiteLineIcon);
                    break;
                }
                case 2: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingFirstWhiteIcon);
                    break;
                }
                case 3: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingYellowLineIcon);
                    break;
                }
                case 4: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingFirstYellowIcon);
                    break;
                }
                case 5: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingBreaklineIcon);
                    break;
                }
                case 6: {
                    this.markingsLabel.setIcon(Assets.getInstance().markingTextIcon);
                    break;
                }
                default: {
                    this.markingsLabel.setIcon(Assets.getInstance().blankIcon);
                    break;
                }
            }
        }
    }

    /**
     * The type and phase selectors refresh only when something is selected; the delay selector
     * always refreshes.
     */
    private void refreshSignalOptions() {
        if (this.signalTypeSelector.getButtonList().getSelected() != null) {
            this.signalTypeSelector.refresh();
        }
        if (this.signalPhaseSelector.getButtonList().getSelected() != null) {
            this.signalPhaseSelector.refresh();
        }
        this.signalDelaySelector.refresh();
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(Listener listener) {
        // Passing null is allowed; title clicks are then ignored.
        this.listener = listener;
    }

    /**
     * Load a new model into the editor
     */
    public void loadModel(RoadElement model) {
        // The model must be assigned before anything else, because every later step and every
        // refresh method reads this field.
        this.model = model;
        // Both unit lists are set from the same stored limit through ofKmh and ofMph, even though
        // only one of them is shown.
        this.kmhSelector.getButtonList().select(SpeedUnit.ofKmh(this.model.getSpeedLimit()).getId());
        this.mphSelector.getButtonList().select(SpeedUnit.ofMph(this.model.getSpeedLimit()).getId());
        this.visibleCheckbox.setChecked(this.model.isActive());
        this.blockCheckbox.setChecked(this.model.isBlocking());
        if (this.model instanceof PedestrianPathDefinition) {
            this.trafficLightCheckbox.setChecked(((PedestrianPathDefinition)this.model).isLamp());
        }
        if (this.model instanceof LaneElement) {
            this.markingSelector.getButtonList().setChecked(((LaneElement)this.model).getIconType(), true);
            // The inverse of the marking slider listener: the stored size divided by the element's
            // length gives the fraction back.
            this.markingSlider.setValue(((LaneElement)this.model).getIconSize() / this.model.getLength());
            this.arrowSlider.setValue(((LaneElement)this.model).getArrowScale());
        }
        if (this.model instanceof CrosswalkModel) {
            // Start and end colours are checked by their LaneColor ids, which match the option ids
            // that LightColors.OPTIONS lookups use.
            this.signalTypeSelector.getButtonList().setChecked(((CrosswalkModel)this.model).getMarkerColorStart().getId(), true);
            this.signalPhaseSelector.getButtonList().setChecked(((CrosswalkModel)this.model).getMarkerColorEnd().getId(), true);
            this.signalDelaySelector.setSelected(((CrosswalkModel)this.model).getBlendIndex());
        }

        // Rebuilt from scratch on every load. The order of the add calls below is the order in
        // which the rows appear.
        this.visibleActors.clear();
        this.visibleActors.add(this.visibleCheckbox);
        if (this.model instanceof ArrowModel) {
            this.visibleActors.add(this.arrowSelector);
        }
        if (this.model instanceof LaneChangeModel) {
            this.visibleActors.add(this.laneChangeSelector);
        }
        // Restriction is offered only when the element has more than one lane type.
        if (this.model.getLaneTypes().length > 1) {
            this.visibleActors.add(this.restrictSelector);
        }
        // These two conditions are mutually exclusive, so a LabelledElement always shows exactly
        // one speed selector.
        if (this.model instanceof LabelledElement && Game.getInstance().isMetric()) {
            this.visibleActors.add(this.kmhSelector);
        }
        if (this.model instanceof LabelledElement && !Game.getInstance().isMetric()) {
            this.visibleActors.add(this.mphSelector);
        }
        if (this.model.isTurnable()) {
            this.visibleActors.add(this.blockCheckbox);
        }
        if (this.model instanceof PedestrianPathDefinition) {
            this.visibleActors.add(this.trafficLightCheckbox);
        }
        if (this.model instanceof LaneElement) {
            this.visibleActors.add(this.markingSelector);
        }
        if (this.model instanceof CrosswalkModel) {
            this.visibleActors.add(this.signalTypeSelector);
        }
        if (this.model instanceof CrosswalkModel) {
            this.visibleActors.add(this.signalPhaseSelector);
        }
        if (this.model instanceof CrosswalkModel) {
            this.visibleActors.add(this.signalDelaySelector);
        }
        // The same condition under which laneButtonsFor returns a list, so the colour row appears
        // only when buttons can be installed for it.
        if (this.model.getNetwork().getAllowedVehicles() != null) {
            this.visibleActors.add(this.colorSelector);
        }
        if (this.model instanceof PedestrianPathDefinition && this.model.isTurnable()) {
            this.visibleActors.add(this.crosswalkSelector);
        }
        if (this.model instanceof TrainCar) {
            this.visibleActors.add(this.wireSelector);
            // Maps the boolean onto wire option ids: true gives 1 (connected) and false gives 0
            // (disconnected).
            int wireOption = ((TrainCar)this.model).getShowPath() ? 1 : 0;
            this.wireSelector.getButtonList().setChecked(wireOption, true);
            this.wiresLabel.setIcon(this.wireSelector.getButtonList().getSelected().getIcon());
        }
        if (this.model instanceof LaneElement) {
            this.visibleActors.add(this.wireSelector2);
            this.wireSelector2.getButtonList().setChecked(((LaneElement)this.model).getWireMode(), true);
            this.wiresLabel2.setIcon(this.wireSelector2.getButtonList().getSelected().getIcon());
            // Compared by reference against the two DrawContext colours. If neither matches, both
            // buttons stay unchecked.
            this.markingLeftButton.setChecked(((LaneElement)this.model).getIconColor() == DrawContext.PrimaryColor);
            this.markingRightButton.setChecked(((LaneElement)this.model).getIconColor() == DrawContext.SecondaryColor);
            this.arrowLeftButton.setChecked(((LaneElement)this.model).getCrossingColor() == DrawContext.PrimaryColor);
            this.arrowRightButton.setChecked(((LaneElement)this.model).getCrossingColor() == DrawContext.SecondaryColor);
        }
        // Applies the freshly built list of visible rows to the flow row.
        this.buttonGroup.replaceItems(this.visibleActors.toTypedArray());

        // These run only after the model and widget states are set, so every header reflects the
        // new element.
        this.refreshLaneChange();
        this.refreshArrows();
        this.refreshSpeeds();
        this.refreshMarkings();
        this.refreshSignalOptions();

        // The second call returns the cached list stored by the first. The selection is cleared
        // before the stored style is checked, so a null style leaves nothing checked and the
        // picker shows DEFAULT.
        if (laneButtonsFor(model) != null) {
            ButtonList<ImageButton> buttons = laneButtonsFor(model);
            this.colorSelector.setButtonList(buttons);
            LaneColor color = ((ColorModel)model).getStyle();
            this.colorPicker.setColor(color == null ? LaneColor.DEFAULT : color);
            buttons.clearSelection();
            if (color != null) {
                buttons.setChecked(color.getId(), true);
            }
        }

        if (this.model instanceof PedestrianPathDefinition) {
            // The variant is used directly as a crossing-mode id. The header then takes that
            // mode's texture.
            this.crosswalkSelector.getButtonList().setChecked(((PedestrianPathDefinition)this.model).getVariant(), true);
            this.crosswalkLabel.setIcon(this.crosswalkSelector.getButtonList().getSelected().getDrawable());
        }

        // The list is installed before the loop so that setChecked acts on this network's buttons.
        // Each lane type is checked when isLaneEnabled reports it allowed.
        this.restrictSelector.setButtonList(directionButtonsFor(model));
        for (int i = 0; i < model.getLaneTypes().length; i++) {
            VehicleKind vehicleKind = model.getLaneTypes()[i];
            boolean allowed = model.isLaneEnabled(vehicleKind);
            this.restrictSelector.getButtonList().setChecked(vehicleKind.getId(), allowed);
        }
    }

    /**
     * Builds the colour buttons for the element's type once and caches them.
     */
    private ButtonList<ImageButton> laneButtonsFor(RoadElement model) {
        // A cache hit skips construction. A null result below is not cached.
        ButtonList<ImageButton> cached = this.cachedLaneButtons.get(model.getNetwork());
        if (cached != null) {
            return cached;
        }

        // One ImageButton per LaneRuleOption, 46 square, with single selection and no required
        // choice, so the colour can be cleared.
        LaneRuleOption[] options = model.getNetwork().getAllowedVehicles();
        if (options == null) {
            return null;
        }
        ImageButton[] buttons = new ImageButton[options.length];
        for (int i = 0; i < options.length; i++) {
            ImageButton imageButton = new ImageButton(options[i]);
            imageButton.setSize(46, 46);
            buttons[i] = imageButton;
        }
        ButtonList<ImageButton> installed = new ButtonList<>(buttons, -1);
        installed.setSingleSelection(true);
        installed.setSelectionRequired(false);
        this.cachedLaneButtons.put(model.getNetwork(), installed);
        return installed;
    }

    /**
     * Builds the vehicle restriction buttons for the element's type once and caches them;
     * a trailing service vehicle entry gets no button.
     */
    private ButtonList<SelectOption> directionButtonsFor(RoadElement element) {
        // A cache hit returns the same list object that loadModel will fill with checked states.
        ButtonList<SelectOption> cached = this.cachedDirectionOptions.get(element.getNetwork());
        if (cached != null) {
            return cached;
        }

        VehicleKind[] availableVehicles = element.getLaneTypes();
        // Requires at least one lane type. Example: four kinds ending in SERVICE_VEHICLES give
        // three buttons, while four kinds without it give four.
        SelectOption[] directionButtons = new SelectOption[availableVehicles[availableVehicles.length-1] ==  VehicleKind.SERVICE_VEHICLES ? availableVehicles.length - 1 : availableVehicles.length];
        for (int i = 0; i < directionButtons.length; i++) {
            VehicleKind kind = availableVehicles[i];
            SelectOption directionOption = new SelectOption(kind.getId(), kind.getTexture(), kind.getLabel());
            // Large buttons are 70 by 70, or 70 by 84 when the kind's label contains a line break.
            if (Game.largeButtons) {
                directionOption.setSize(70, kind.getLabel().contains("\n") ? 84 : 70);
            }
            directionButtons[i] = directionOption;
        }
        ButtonList<SelectOption> directionButtonList = new ButtonList<>(directionButtons, -1);
        // Multiple selection with no required choice, so any combination of vehicle kinds can be
        // enabled, including none.
        directionButtonList.setSingleSelection(false);
        directionButtonList.setSelectionRequired(false);

        this.cachedDirectionOptions.put(element.getNetwork(), directionButtonList);
        return directionButtonList;
    }

    /**
     * Receives events from the signal editor.
     */
    public static abstract class Listener {

        /**
         * Called when the title button is clicked.
         */
        public void onModelChanged(RoadElement model) {

        }
    }
}
