/*
 * Edits the custom flow destinations of one RoadNode and their weights. setFlow binds a node,
 * makes sure it has at least one Destination, builds one numbered button per destination and
 * selects the first. Button i stands for destination i, so stepButtons and flow.getDestinations()
 * must always grow, shrink and reorder together. The selected destination drives the weight slider
 * and the total label, which shows the sum of all weights and the selected share. The enable
 * toggle writes the custom-destinations flag to the node and shows or hides every row kept in
 * controlButtons. setFlow must run before any control is used, because every handler reads flow
 * and selectedStep without a null check.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.road.node.Destination;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.ListItem;
import se.nornevan.software.trafficbuilder.widget.value.RangeModel;
import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Displays info about a road end and handles its custom flow destinations and their weights.
 */
public class FlowPanel extends BaseScreen {

    /**
     * onStepSelected fires on every selection, including those made by setFlow, addStep and
     * removeStep; onChange fires only when the enable toggle is pressed.
     */
    public interface FlowPanelListener {
        void onStepSelected(Destination destination);
        void onChange();
    }

    /**
     * May be null; every call site checks for null first.
     */
    private FlowPanelListener listener;

    /**
     * Null until setFlow; every handler and helper dereferences it.
     */
    private RoadNode flow;
    /**
     * After setFlow this always refers to one of flow's destinations; selectStep compares it by
     * reference to highlight the matching button.
     */
    private Destination selectedStep;
    /**
     * Reused buffer that rebuildStepButtons clears and refills on each rebuild.
     */
    private final TypedList<Actor> stepPool = new TypedList<Actor>() {
        @Override
        protected Actor[] newArray(final int newSize) {
            return new Actor[newSize];
        }
    };
    /**
     * Three blank cells are enough, because the padding count computed in rebuildStepButtons is
     * always between 0 and 3; the same instances are reused on every rebuild.
     */
    private final Actor[] fillerButtons = new Actor[]{new com.badlogic.gdx.scenes.scene2d.ui.Image(), new com.badlogic.gdx.scenes.scene2d.ui.Image(),
            new com.badlogic.gdx.scenes.scene2d.ui.Image()};
    /**
     * Index i holds the button for destination i; each button's number is fixed when it is created
     * (1-based).
     */
    private final List<IconButton> stepButtons = new ArrayList<>();
    /**
     * Rows hidden while custom flow is off. The title and the enable row are not in this list, so
     * the toggle stays reachable.
     */
    private final List<ListItem> controlButtons = new ArrayList<>();

    private final IconButton enableButton;
    private final IconButton addButton;
    private final IconButton deleteButton;
    private final SliderWidget weightSlider;
    private final com.badlogic.gdx.scenes.scene2d.ui.Label totalLabel;
    private final ButtonGroup stepsGroup;
    private final ButtonGroup totalGroup;

    public FlowPanel() {
        super(true);
        setWidth(200f);

        enableButton = createLabel(Assets.getInstance().toggleIcon, Strings.get("sp_customFlow"), true, false);
        enableButton.setWidth(getWidth());
        enableButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                // The button state is flipped first and pushed to the node, but row visibility
                // follows what the node reports back, so the node's value wins if it differs.
                enableButton.setChecked(!enableButton.isChecked());
                flow.setCustomDestinations(enableButton.isChecked());
                setControlsEnabled(flow.isCustomDestinations());
                if (listener != null) listener.onChange();
            }
        });

        addButton = new IconButton("+", null);
        addButton.setSize(50f, 50f);
        addButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                addStep();
            }
        });

        deleteButton = createLabel(Assets.getInstance().deleteIcon, Strings.get("mm_delete"), true, false);
        deleteButton.setWidth(getWidth());
        deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                // Removes whichever destination is selected; selectedStep is never null after
                // setFlow.
                removeStep(selectedStep);
            }
        });

        // Weights range from 0 to 999 in steps of 0.1.
        weightSlider = new SliderWidget(40, 40, (int)getWidth() - 80 - 10,
                new RangeModel(0f, 999f, 0.1f, Strings.get("sp_weight")));
        weightSlider.setListener(new SliderWidget.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Writes the slider value straight into the selected destination, then recomputes
                // the total and percentage.
                selectedStep.setWeight(value);
                updateTotalWeight();
            }
        });

        com.badlogic.gdx.scenes.scene2d.ui.Label endLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(Strings.toLabelText(Strings.get("sp_currentEnd")),
                Assets.getInstance().laneChangeGroup);
        Units.alignText(endLabel);
        endLabel.setWrap(true);
        endLabel.setWidth(getWidth() - 10f);
        endLabel.layout();
        endLabel.setHeight(endLabel.getPrefHeight() + 10);

        totalLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().laneChangeGroup);
        totalLabel.setWrap(true);
        totalLabel.setWidth(getWidth() - 10f);
        totalLabel.layout();
        totalLabel.setHeight(totalLabel.getPrefHeight() + 10);
        Units.alignText(totalLabel);
        totalLabel.setAlignment(1);

        addTextItem(Strings.get("sp_endFlow"));
        addCenteredRow(enableButton);
        controlButtons.add(addSeparator());
        // The step row starts with only the add button; rebuildStepButtons replaces its contents
        // on every setFlow, add and remove.
        this.stepsGroup = addFlowRow(new Actor[]{addButton});
        controlButtons.add(stepsGroup);
        controlButtons.add(addSeparator());
        controlButtons.add(addDefaultSpacer());
        controlButtons.add(addCenteredRow(endLabel));
        controlButtons.add(addCenteredRow(weightSlider));
        controlButtons.add(addDefaultSpacer());
        // Kept as a field so updateTotalWeight can put the relabelled total back into this row.
        totalGroup = addCenteredRow(totalLabel);
        controlButtons.add(totalGroup);
        controlButtons.add(addDefaultSpacer());
        controlButtons.add(addCenteredRow(deleteButton));
        refreshLayout();
    }

    @Override
    public void resize(final float delta, final float w, final float h) {
        super.resize(delta, w, h);
        alignRight(delta, w, h);
    }

    /**
     * Order matters: prepare the node's destinations, make sure one exists, build one button per
     * destination, set visibility, lay out the row, and only then select the first destination,
     * which needs the buttons in place.
     */
    public void setFlow(final RoadNode newFlow) {
        this.flow = newFlow;
        enableButton.setChecked(newFlow.isCustomDestinations());

        flow.ensureDestinations();

        // Guarantees a first destination for selectStep and the weight slider; an empty list would
        // fail at get(0).
        if (flow.getDestinations().isEmpty()) {
            flow.getDestinations().add(new Destination());
        }

        // Buttons are rebuilt from scratch, so numbering always restarts at 1 for each node.
        stepButtons.clear();
        for (int i = 0; i < flow.getDestinations().size(); i++) {
            addStepButton();
        }

        setControlsEnabled(newFlow.isCustomDestinations());
        rebuildStepButtons();
        selectStep(flow.getDestinations().get(0));
    }

    /**
     * Notifies the listener, marks only the button whose index matches the destination, loads the
     * weight into the slider, and refreshes the total.
     */
    private void selectStep(final Destination destination) {
        selectedStep = destination;
        if (listener != null) listener.onStepSelected(selectedStep);

        for (int i = 0; i < stepButtons.size(); i++) {
            // Compares by reference, so two equal but distinct Destination objects are not
            // confused.
            stepButtons.get(i).setChecked(selectedStep == flow.getDestinations().get(i));
        }

        weightSlider.setValue(selectedStep.getWeight());
        updateTotalWeight();
    }

    public void setListener(final FlowPanelListener newListener) {
        this.listener = newListener;
    }

    private void setControlsEnabled(final boolean enabled) {
        for (int i = 0; i < controlButtons.size(); i++) {
            controlButtons.get(i).setVisible(enabled);
        }
    }

    /**
     * Sums every weight and shows the selected weight's share. Example: weights 2, 3 and 5 with
     * the 3 selected give a total of 10 and round(100 * 3 / 10) = 30%. If every weight is 0, 0/0
     * is NaN and Math.round returns 0, so the label shows 0%.
     */
    private void updateTotalWeight() {
        final List<Destination> nodes = flow.getDestinations();

        float totalWeight = 0f;

        if (nodes != null) {
            for (int i = 0; i < flow.getDestinations().size(); i++) {
                totalWeight += flow.getDestinations().get(i).getWeight();
            }
        }

        int percentage = Math.round(100 * (selectedStep.getWeight() / totalWeight));

        // The format string comes from Strings and receives the total, the selected weight and the
        // percentage text, in that order, in the current locale.
        totalLabel.setText(String.format(
                Strings.getLocale(),
                Strings.get("sp_totalWeight"),
                totalWeight,
                selectedStep.getWeight(),
                String.valueOf(percentage) + "%"
        ));
        totalLabel.setWidth(getWidth() - 10f);
        totalLabel.layout();
        totalLabel.setHeight(totalLabel.getPrefHeight() + 10);
        // The same label instance is handed back to totalGroup after each text change.
        totalGroup.replaceItems(new Actor[]{totalLabel});
    }

    /**
     * Lays out the step buttons, then the add button, then blank fillers. Example: 5 steps plus
     * the add button make 6 cells; 6 % 4 = 2, so (4 - 2) % 4 = 2 fillers give 8. With 3 steps
     * there are 4 cells and (4 - 0) % 4 = 0 fillers.
     */
    private void rebuildStepButtons() {
        stepPool.clear();
        for (int i = 0; i < stepButtons.size(); i++) {
            stepPool.add(stepButtons.get(i));
        }
        stepPool.add(addButton);

        // pad the row to a multiple of four cells
        int fillerButtonCount = (4 - stepPool.size() % 4) % 4;
        for (int i = 0; i < fillerButtonCount; i++) {
            stepPool.add(fillerButtons[i]);
        }

        stepsGroup.replaceItems(stepPool.toTypedArray());
    }

    /**
     * The destination and its button are appended together, which keeps index i of both lists in
     * step; the new destination is then selected.
     */
    public void addStep() {
        Destination selection = new Destination();
        flow.getDestinations().add(selection);
        addStepButton();
        rebuildStepButtons();
        selectStep(selection);
    }

    public IconButton addStepButton() {
        // Labels are 1-based from the current count, so with two buttons the new one reads "3".
        final int no = stepButtons.size() + 1;
        final IconButton stepButton = new IconButton(String.valueOf(no), null);
        stepButton.setSize(50f, 50f);
        stepButtons.add(stepButton);
        // Every step button shares the single stepClickListener, which finds its position by
        // identity.
        stepButton.addListener(stepClickListener);
        return stepButton;
    }

    /**
     * Compares each step button by reference with event.getListenerActor(); the first match
     * selects the destination at the same index.
     */
    private final com.badlogic.gdx.scenes.scene2d.utils.ClickListener stepClickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
        @Override
        public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
            for (int i = 0; i < stepButtons.size(); i++) {
                if (stepButtons.get(i) == event.getListenerActor()) {
                    selectStep(flow.getDestinations().get(i));
                    break;
                }
            }
        }
    };

    /**
     * Removes the destination, then either adds a replacement so one always exists (keeping the
     * single button) or drops the last button. Buttons only carry position numbers, so the
     * remaining buttons 1..n-1 still match the shifted list. Example: removing the second of three
     * destinations leaves buttons "1" and "2", and "2" now maps to what was the third. The first
     * destination is then selected before the row is rebuilt.
     */
    private void removeStep(final Destination destination){
        flow.getDestinations().remove(destination);
        if (flow.getDestinations().isEmpty()) {
            Destination replacement = new Destination();
            flow.getDestinations().add(replacement);
            selectStep(replacement);
        } else {
            stepButtons.remove(stepButtons.size() - 1);
            selectStep(flow.getDestinations().get(0));
        }
        rebuildStepButtons();
    }
}
