/*
 * Builds the general map settings screen: a traffic-direction picker, a multi-select of
 * random-event layers, a background selector and a rain slider, all sharing one SelectionHandler.
 * User changes flow from each selector's listener into the attached Settings2 model, and
 * traffic-direction changes also notify an optional ChangeListener. setModel goes the other way
 * and pushes the model's current state into the widgets. The random-event buttons switch
 * visibility flags on the shared Settings2.ICON_TYPES layers, not on the model instance.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.widget.value.RangeModel;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.game.traffic.sets.TrafficSets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class GeneralSettingsPanel extends BaseScreen {

    /**
     * Optional. It is notified only after a traffic-direction change that was written to a model.
     */
    private GeneralSettingsPanel.ChangeListener changeListener;
    private final IconButton trafficDirToggle;
    private final ButtonSelector<SelectOption> trafficDirGroup;

    private Settings2 model;
    private final IconButton randomEventsToggle;
    private final ButtonSelector<SelectOption> randomEventsGroup;
    private final ButtonSelector<ImageButton> backgroundSelector;
    private final Slider rainProbSlider;
    /**
     * One handler is shared by all three selectors, passed to each through setSelectionHandler or
     * createSelector. It gets its bounds in updatePosition and loses its active selector in
     * onHide.
     */
    private final SelectionHandler selectionHandler = new SelectionHandler(this);


    public GeneralSettingsPanel() {

        // Traffic Dir
        this.trafficDirToggle = createLabel(Assets.getInstance().trafficDirectionIcon, Strings.get("im_traffic_dir"), true, false);
        this.trafficDirToggle.setWidth(getContentWidth());

        this.trafficDirGroup = new ButtonSelector<>(trafficDirToggle, 300f);
        this.trafficDirGroup.setSelectionHandler(selectionHandler);
        // The option ids carry the meaning: id 1 is left-hand traffic and id 0 is right-hand
        // traffic, which the listener maps back with getId() == 0.
        SelectOption sel[] = new SelectOption[] {
            new SelectOption(1, Assets.getInstance().leftTrafficIcon, null),
            new SelectOption(0, Assets.getInstance().rightTrafficIcon, null),
        };
        for (int n = 0; n < sel.length; n++) {
            sel[n].setSize(46f, 46f);
        }

        this.trafficDirGroup.setButtonList(new ButtonList<>(sel, 0));
        // Exactly one direction is always chosen, because single selection is on and an empty
        // selection is not allowed.
        this.trafficDirGroup.getButtonList().setSingleSelection(true);
        this.trafficDirGroup.getButtonList().setSelectionRequired(true);

        this.trafficDirGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption button, boolean selected) {
                if (model != null) {
                    // Tapping the right-traffic option (id 0) stores true, and the left option (id
                    // 1) stores false. The toggle's icon is then copied from whichever button is
                    // now selected, so the label shows the current direction.
                    model.setRightHandTraffic(button.getId() == 0);
                    trafficDirToggle.setIcon(trafficDirGroup.getButtonList().getSelected().getIcon());

                    if (changeListener != null) {
                        changeListener.onChanged();
                    }
                }
            }
        });

        // Random events layers
        this.randomEventsToggle = createLabel(Assets.getInstance().randomEventsIcon, Strings.get("im_random_events"), true, false);
        this.randomEventsToggle.setWidth(getContentWidth());

        this.randomEventsGroup = new ButtonSelector<>(randomEventsToggle, 200f);
        this.randomEventsGroup.setSelectionHandler(selectionHandler);
        // Buttons are built from the shared layer table, so each button's id is its layer's id.
        // The listener uses that id to look the layer up again.
        Settings2.TrafficLayer li[] = Settings2.ICON_TYPES;

        SelectOption[] choices = new SelectOption[li.length];
        for (int n = 0; n < choices.length; n++) {
            Settings2.TrafficLayer item = li[n];
            choices[n] = new SelectOption(item.getId(), item.getTexture(), null);
            choices[n].setSize(46f, 46f);
        }
        this.randomEventsGroup.setButtonList(new ButtonList<>(choices, -1));
        // Any number of layers can be on at once, including none.
        this.randomEventsGroup.getButtonList().setSingleSelection(false);
        this.randomEventsGroup.getButtonList().setSelectionRequired(false);

        this.randomEventsGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption button, boolean selected) {
                // Finds the layer by the button's id, and an id with no matching layer is ignored.
                Settings2.TrafficLayer item = Units.findById(Settings2.ICON_TYPES, button.getId());
                if (item != null) {
                    // This changes the layer object itself, not the model, so it takes effect
                    // whether or not a model is attached.
                    item.setVisible(selected);
                }
            }
        });

        // Background image
        this.backgroundSelector = createSelector(Strings.get("im_background"), 200, selectionHandler, TrafficSets.ALL,
                (int) getContentWidth());
        this.backgroundSelector.setSelectionListener(new ButtonSelector.SelectionListener<ImageButton>() {
            @Override
            public void onSelectionChanged(ImageButton button, boolean selected) {
                if (model != null) {
                    // The button's value is cast to StencilMask.Type, which matches the
                    // StencilMask.TYPES options passed to createSelector above.
                    model.setTrafficSet(((TrafficSets.TrafficSet) button.getValue()));
                }
            }
        });

        // Rain probability
        rainProbSlider = new Slider((int) (getContentWidth() - 10), new RangeModel(0f, 2f, 0.01f,
                Strings.get("im_rainProb")) {
            @Override
            public String format(float value) {
                return "";
            }
        });
        rainProbSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    // Stored unrounded, unlike the values from the game-mode panel's sliders, so a
                    // fraction such as 0.37 keeps its precision.
                    model.setReplaySpeed(value);
                }
            }
        });

        // Add
        addTextItem(Strings.get("im_general"));
        addCenteredRow(trafficDirGroup);
        addCenteredRow(randomEventsGroup);
        addCenteredRow(backgroundSelector);

        addDefaultSpacer();
        addCenteredRow(rainProbSlider);
        addDefaultSpacer();

        refreshLayout();

    }

    @Override
    public void resize(float x, float y, float width) {
        // The panel is centered first, and then the shared selection handler gets the same bounds.
        centerOn(x, y, width);
        selectionHandler.updatePosition(x, y, width);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clearing the active selector means the handler points to no selector after the screen
        // hides.
        this.selectionHandler.setOpenSelector(null);
    }

    /**
     * Set model
     */
    public void setModel(Settings2 model) {
        this.model = model;

        // The two direction buttons are set to opposite states so exactly one is selected, as
        // setSelectionRequired demands. The toggle icon is then refreshed the same way the
        // listener does it.
        trafficDirGroup.getButtonList().setChecked(0, model.isRightHandTraffic());
        trafficDirGroup.getButtonList().setChecked(1, !model.isRightHandTraffic());
        this.trafficDirToggle.setIcon(trafficDirGroup.getButtonList().getSelected().getIcon());

        // Selects the background button that matches the model's current set.
        backgroundSelector.getButtonList().setChecked(model.getTrafficSet().getId(), true);

        Settings2.TrafficLayer li[] = Settings2.ICON_TYPES;
        // Each layer's button is set to match that layer's own visibility flag, keyed by the same
        // layer id the listener uses.
        for (int n = 0; n < li.length; n++) {
            Settings2.TrafficLayer item = li[n];
            randomEventsGroup.getButtonList().setChecked(item.getId(), item.isVisible());
        }

        rainProbSlider.setValue(model.getReplaySpeed());
    }

    /**
     * Replaces any earlier listener, and null stops notifications.
     */
    public void setChangeListener(GeneralSettingsPanel.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Signals only that a setting changed; it carries no details.
     */
    public static interface ChangeListener {
        public void onChanged();
    }

}
