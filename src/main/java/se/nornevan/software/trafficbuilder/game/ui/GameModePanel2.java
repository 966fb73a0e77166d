/*
 * Builds a settings screen that edits a Settings2 model's game mode, a target-score value, a start
 * time and a play time through four sliders. Each slider's listener writes its rounded value into
 * the model, but only once a model is attached, so moves made before setModel are dropped.
 * setModel goes the other way: it loads the model's current values into the sliders and then
 * recomputes which rows are shown. Changing the game mode also recomputes them, so the
 * target-score and play-time rows appear only for ControllerType.TRAFFIC_CONTROLLER.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.widget.value.EnumValueType;
import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;
import se.nornevan.software.trafficbuilder.widget.value.TextSliderRange;
import se.nornevan.software.trafficbuilder.widget.value.TimeValueType;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.SpacerItem;

public class GameModePanel2 extends BaseScreen {

    private final Slider playTimeField;
    private final Slider startTimeField;

    /**
     * Null until setModel is called, and every listener and updateRowVisibility checks it before
     * touching the model.
     */
    private Settings2 model;
    private final SliderWidget modeSelector;
    /**
     * The row and spacer handles are kept from the layout calls so updateRowVisibility can hide
     * each row together with its spacer; hiding only the row would leave its spacer showing.
     */
    private final SpacerItem targetScoreSpacer;
    private final SpacerItem playTimeSpacer;
    private final ButtonGroup playTimeRow;
    private final ButtonGroup targetScoreRow;
    private final SliderWidget targetScoreSlider;

    public GameModePanel2() {
        // Select game mode
        this.modeSelector = new SliderWidget(50, 50, 190, new EnumValueType());
        this.modeSelector.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    // The slider reports a float, so it is rounded to an integer mode id (1.6
                    // becomes 2). That is the same kind of id setModel passes in from
                    // getGameMode().getId().
                    model.setGameMode(Math.round(value));
                    // Which rows are visible depends on the mode just stored, so visibility is
                    // recomputed right after the write.
                    updateRowVisibility();
                }
            }
        });
        this.modeSelector.setTitle(Strings.get("gm_selectgamemode"));

        // Target score
        this.targetScoreSlider = new SliderWidget(50, 50, 190,
                new TextSliderRange(1, Integer.MAX_VALUE, 1));
        this.targetScoreSlider.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    model.setTimeLimit(Math.round(value));
                }
            }
        });
        this.targetScoreSlider.setTitle(Strings.get("gm_targetscore"));

        // Start time
        startTimeField = new Slider((int) getContentWidth() - 10, new TimeValueType());
        startTimeField.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    // Rounded to a whole number before it is stored.
                    model.setStartTime(Math.round(value));
                }
            }
        });
        startTimeField.setTitle(Strings.get("gm_starttime"));

        // Play time
        playTimeField = new Slider((int) getContentWidth() - 10, new TimeValueType());
        playTimeField.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    model.setDuration(Math.round(value));
                }
            }
        });
        playTimeField.setTitle(Strings.get("gm_playtime"));

        addTextItem(Strings.get("gm_selectgamemode"));
        addDefaultSpacer();
        addCenteredRow(modeSelector);
        addDefaultSpacer();

        // addCenteredRow and addDefaultSpacer return the item they add. The ones kept here are the
        // ones whose visibility changes with the mode.
        targetScoreRow = addCenteredRow(targetScoreSlider);
        targetScoreSpacer = addDefaultSpacer();

        // Set start time
        addCenteredRow(startTimeField);
        addDefaultSpacer();

        // Play time
        playTimeRow = addCenteredRow(playTimeField);
        playTimeSpacer = addDefaultSpacer();

        // Called once, after all rows and spacers are in place.
        refreshLayout();
    }

    @Override
    public void resize(float x, float y, float width) {
        super.resize(x, y, width);
        // After the base positioning, the panel is centered within the given width.
        centerOn(x, y, width);
    }

    private void updateRowVisibility() {
        if (model != null) {
            ControllerType type = model.getGameMode();
            // All four items share one condition: shown in TRAFFIC_CONTROLLER mode and hidden for
            // every other mode.
            targetScoreRow.setVisible(type == ControllerType.TRAFFIC_CONTROLLER);
            targetScoreSpacer.setVisible(type == ControllerType.TRAFFIC_CONTROLLER);
            playTimeRow.setVisible(type == ControllerType.TRAFFIC_CONTROLLER);
            playTimeSpacer.setVisible(type == ControllerType.TRAFFIC_CONTROLLER);
        }
    }

    public void setModel(Settings2 model) {
        // With a null model, the sliders and row visibility stay as they were, and later slider
        // moves are ignored.
        this.model = model;
        if (this.model != null) {
            // Model values are rounded to whole numbers before they go into the sliders, matching
            // the rounding the listeners apply on the way back.
            modeSelector.setValue(model.getGameMode().getValue());
            targetScoreSlider.setValue(Math.round(model.getTimeLimit()));
            startTimeField.setValue(Math.round(model.getStartTime()));
            playTimeField.setValue(Math.round(model.getDuration()));
            updateRowVisibility();
        }
    }
}
