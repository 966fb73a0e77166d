/*
 * Edits a ControlProgram's ordered steps. Each step has a numbered button matched to the step list
 * by index, and the selected step has unit, delay, sensor and position controls; an enable toggle
 * covers the whole program. The panel builds on ConfigPanel with layout on and no delete or edit
 * icons, and sends the header select button to listener2.onItemChanged. Selecting a step reloads
 * its controls, rewrites the connections label and highlights the lights of its connections
 * through the GameContext. Widgets are created in initContent during the superclass constructor;
 * fields with initializers are assigned only after it, so initContent must not store into them.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.model.util.NodeCounter;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.widget.value.OptionModel;
import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;
import se.nornevan.software.trafficbuilder.widget.value.TextSliderRange;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Panel for control program editing
 */
public class ControlProgramPanel extends ConfigPanel<ControlProgram> {

    /**
     * Every callback has an empty default, so a subclass overrides only what it needs.
     */
    public static abstract class ControlProgramPanelListener {
        public void onItemChanged(ControlProgram program) {}
        public void onStepSelected(ControlProgram.Phase step) {}
    }

    /**
     * Used only to clear and set light highlights in updateConnections; it is assigned after
     * initContent has run.
     */
    private final GameContext context;
    /**
     * At most three fillers are ever needed, because the padding count in rebuildButtons is always
     * between 0 and 3.
     */
    private final Actor[] fillerButtons = new Actor[]{new com.badlogic.gdx.scenes.scene2d.ui.Image(), new com.badlogic.gdx.scenes.scene2d.ui.Image(),
            new com.badlogic.gdx.scenes.scene2d.ui.Image()};
    private final TypedList<Actor> rowButtons = new TypedList<Actor>() {
        @Override
        protected Actor[] newArray(final int newSize) {
            return new Actor[newSize];
        }
    };

    /**
     * Index i holds the button for step i of item.getPhases(); both lists must change together.
     */
    private List<IconButton> stepButtons = new ArrayList<>();
    private ButtonGroup stepsGroup;
    private IconButton addButton;
    private IconButton deleteButton;
    private SliderWidget unitSlider;
    private SliderWidget delaySlider;
    private IconButton sensorButton;
    private IconButton enableButton;

    private SliderWidget positionSlider;

    private com.badlogic.gdx.scenes.scene2d.ui.Label connectionsLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label subtitleLabel;

    /**
     * Kept apart from the base listener, which this class takes over in its constructor to forward
     * select clicks.
     */
    private ControlProgramPanelListener listener2;
    private ControlProgram.Phase selectedStep;

    public ControlProgramPanel(final GameContext gameContext) {
        super(true, false);
        this.context = gameContext;

        // Only select is forwarded, and it passes item (the program) rather than the selection
        // argument; edit and delete are ignored because those icons are never built here.
        setListener(new ConfigPanelListener() {
            @Override
            public void onSelect(final OverlayBase selection) {
                if (listener2 != null) {
                    listener2.onItemChanged(item);
                }
            }

            @Override
            public void onEdit(final OverlayBase selection) {

            }

            @Override
            public void onDelete(final OverlayBase selection) {

            }
        });
    }

    @Override
    protected void initContent() {
        addButton = new IconButton("+", null);
        addButton.setSize(50f, 50f);
        addButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                addStep();
            }
        });

        deleteButton = new IconButton(Assets.getInstance().deleteIcon, Strings.toButtonText(Strings.get("mm_delete")));
        deleteButton.setSize(getWidth() / 2f, 84f);
        deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                // Deletes whichever step is selected; selectedStep is set by every setItem.
                removeStep(selectedStep);
            }
        });

        unitSlider = new SliderWidget(40, 40, (int)getWidth() - 80 - 10,
                new OptionModel(1, Strings.get("lcp_unit")));
        unitSlider.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Writes the slider value straight into the selected step without other refresh.
                selectedStep.setDuration(value);
            }
        });

        delaySlider = new SliderWidget(40, 40, (int)getWidth() - 80 - 10,
                new OptionModel(0, Strings.get("lcp_delay")));
        delaySlider.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                selectedStep.setDelay(value);
            }
        });

        this.connectionsLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().laneChangeGroup);
        connectionsLabel.setWidth(getWidth());
        connectionsLabel.setAlignment(1);

        sensorButton = new IconButton(Assets.getInstance().toggleIcon, Strings.get("lcp_sensor"));
        sensorButton.setSize(getWidth() / 2f, 84f);
        sensorButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                // Flips the toggle and stores its new state as the selected step's sensor flag.
                sensorButton.setChecked(!sensorButton.isChecked());
                selectedStep.setActive(sensorButton.isChecked());
            }
        });

        enableButton = new IconButton(Assets.getInstance().toggleIcon, Strings.get("mop_enable"));
        enableButton.setSize(getWidth(), 70f);
        enableButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                // Enables or disables the whole program, not just the selected step.
                enableButton.setChecked(!enableButton.isChecked());
                item.setEnabled(enableButton.isChecked());
            }
        });

        subtitleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(Strings.toLabelText(Strings.get("lcp_subtitle")),
                Assets.getInstance().laneChangeGroup);
        Units.alignText(subtitleLabel);
        subtitleLabel.setWrap(true);
        subtitleLabel.setWidth(getWidth() - 10f);
        subtitleLabel.layout();
        subtitleLabel.setHeight(subtitleLabel.getPrefHeight() + 10);

        // The slider is 1-based and getMax is overridden to the current button count, so its range
        // follows steps being added or removed without rebuilding the slider.
        positionSlider = new SliderWidget(40, 40, (int)getWidth() - 80 - 10,
                new TextSliderRange(1, 1, 1, Strings.get("ssp_position")) {
                    @Override
                    public float getMax() {
                        return stepButtons.size();
                    }
                });
        positionSlider.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Moves the selected step within the list. Example: with steps [A, B, C, D] and A
                // selected, choosing 3 gives newPosition 2; removing index 0 then inserting at 2
                // gives [B, C, A, D]. selectStep is then called again so the highlight moves to
                // button 3. Nothing happens when the position is unchanged or the step is not in
                // the list (-1).
                int newPosition = Math.round(value) - 1;
                int curPosition = item.getPhases().indexOf(selectedStep);
                if (newPosition != curPosition && curPosition != -1) {
                    item.getPhases().remove(curPosition);
                    item.getPhases().add(newPosition, selectedStep);
                    selectStep(selectedStep);
                }
            }
        });

        // Row order: enable, step buttons, separator, subtitle and connection count, delay, unit,
        // position, then delete and sensor.
        addFlowRow(new Actor[]{enableButton});
        addDefaultSpacer();
        this.stepsGroup = addFlowRow(new Actor[]{addButton});
        addDefaultSpacer();
        addSeparator();
        addDefaultSpacer();
        addCenteredRow(subtitleLabel);
        addCenteredRow(connectionsLabel);
        addDefaultSpacer();
        addCenteredRow(delaySlider);
        addDefaultSpacer();
        addCenteredRow(unitSlider);
        addDefaultSpacer();
        addCenteredRow(positionSlider);
        addFlowRow(new Actor[]{deleteButton, sensorButton});
        addDefaultSpacer();
    }

    /**
     * super.setItem runs first so that item is assigned before the calls below read it.
     */
    public void setItem(final ControlProgram sign) {
        super.setItem(sign);

        enableButton.setChecked(item.isEnabled());

        // Guarantees a first step for selectStep, which would fail at get(0) on an empty list.
        if (item.getPhases().isEmpty()) {
            item.getPhases().add(new ControlProgram.Phase());
        }

        // Buttons are rebuilt from scratch, so numbering restarts at 1 for each program.
        stepButtons.clear();
        for (int i = 0; i < item.getPhases().size(); i++) {
            addStepButton();
        }

        rebuildButtons();
        selectStep(item.getPhases().get(0));
    }

    /**
     * Example: 2 steps plus the add button make 3 cells; (4 - 3 % 4) % 4 = 1 filler pads the row
     * to 4. With 7 steps there are 8 cells and no fillers.
     */
    private void rebuildButtons() {
        rowButtons.clear();
        for (int i = 0; i < stepButtons.size(); i++) {
            rowButtons.add(stepButtons.get(i));
        }
        rowButtons.add(addButton);

        // pad the row to a multiple of four cells
        int fillerButtonCount = (4 - rowButtons.size() % 4) % 4;
        for (int i = 0; i < fillerButtonCount; i++) {
            rowButtons.add(fillerButtons[i]);
        }

        stepsGroup.replaceItems(rowButtons.toTypedArray());
    }

    /**
     * Notifies listener2, marks the button whose index matches by reference, loads unit, delay and
     * sensor from the step, refreshes the connection highlights, and sets the position slider.
     */
    private void selectStep(final ControlProgram.Phase step) {
        this.selectedStep = step;
        if (listener2 != null) {
            listener2.onStepSelected(selectedStep);
        }

        for (int i = 0; i < stepButtons.size(); i++) {
            stepButtons.get(i).setChecked(selectedStep == item.getPhases().get(i));
        }

        unitSlider.setValue(step.getDuration());
        delaySlider.setValue(step.getDelay());
        sensorButton.setChecked(step.getActive());

        updateConnections();
        // indexOf is 0-based, so 1 is added to match the slider's 1-based range.
        positionSlider.setValue(item.getPhases().indexOf(step) + 1);
    }

    /**
     * Public so callers can refresh after a step's connections change. Existing highlights are
     * cleared first so the previous step's lights turn off, and then each connection's light in
     * the selected step is highlighted.
     */
    public void updateConnections(){
        connectionsLabel.setText(String.format(
                Strings.getLocale(), Strings.get("lcp_conns"), NodeCounter.count(selectedStep.getLinks())));

        context.clearHighlights();
        for (int i = 0; i < selectedStep.getLinks().size(); i++) {
            selectedStep.getLinks().get(i).getLight().setHighlighted(true);
        }
    }

    /**
     * The step and its button are appended together to keep indexes aligned; the new step is then
     * selected.
     */
    private void addStep() {
        ControlProgram.Phase step = new ControlProgram.Phase();
        item.getPhases().add(step);
        addStepButton();
        rebuildButtons();
        selectStep(step);
    }

    /**
     * Either adds a replacement so one step always remains (keeping the single button) or drops
     * the last button. The remaining numbered buttons still match the shifted list by position.
     * The first step is then selected before the row is rebuilt.
     */
    private void removeStep(final ControlProgram.Phase step) {
        item.getPhases().remove(step);
        if (item.getPhases().isEmpty()) {
            ControlProgram.Phase replacement = new ControlProgram.Phase();
            item.getPhases().add(replacement);
            selectStep(replacement);
        } else {
            stepButtons.remove(stepButtons.size() - 1);
            selectStep(item.getPhases().get(0));
        }
        rebuildButtons();
    }

    private IconButton addStepButton() {
        // 1-based label from the current count, so with three buttons the new one reads "4".
        final int no = stepButtons.size() + 1;
        final IconButton stepButton = new IconButton(String.valueOf(no), null);
        stepButton.setSize(50f, 50f);
        stepButtons.add(stepButton);
        stepButton.addListener(stepClickListener);
        return stepButton;
    }

    /**
     * Compares each step button by reference with event.getListenerActor() and selects the step at
     * the matching index.
     */
    private final com.badlogic.gdx.scenes.scene2d.utils.ClickListener stepClickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
        @Override
        public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
            for (int i = 0; i < stepButtons.size(); i++) {
                if (stepButtons.get(i) == event.getListenerActor()) {
                    selectStep(item.getPhases().get(i));
                    break;
                }
            }
        }
    };

    /**
     * An overload that takes a ControlProgramPanelListener and stores it apart from the inherited
     * ConfigPanelListener, so the base listener set in the constructor stays in place.
     */
    public void setListener(ControlProgramPanelListener listener) {
        this.listener2 = listener;
    }
}
