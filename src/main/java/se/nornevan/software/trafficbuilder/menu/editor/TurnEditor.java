/*
 * Builds the turn-editing side panel with a centred value label showing degrees or a length,
 * optional layer controls, decrease and increase arrows, a divider row and a wrapped red title
 * row. Clicks on the arrows and the four layer checkboxes go to one TurnEditorListener, and the
 * layer ones fire only while their checkbox is active, as set by setLayerStates. setEditing swaps
 * the arrow row for the divider row. setTitle shows or hides the title and makes decrease inactive
 * while a title is shown, and setEnabled hides the value and layer rows. Layer rows are added only
 * if Game.layersEnabled is true when the panel is built.
 */
package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;

/**
 * The edit panel menu
 */
public class TurnEditor extends BaseScreen {

    /**
     * Set via setListener; every handler checks it for null first.
     */
    private TurnEditorListener listener;
    private final com.badlogic.gdx.scenes.scene2d.ui.Label degreesLabel;
    private final IconButton decreaseButton;
    private final IconButton increaseButton;

    private final LayerPanel layerPanel;

    private final com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel;
    private final Divider separator;

    private final ButtonGroup degreesGroup;
    private final ButtonGroup layerGroup;
    private final ButtonGroup arrowGroup;
    private final ButtonGroup separatorGroup;
    private final ButtonGroup titleGroup;

    
    /**
     * Constructor
     */
    public TurnEditor() {
        setWidth(140);

        degreesLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);
        degreesLabel.setSize(140, 30);
        degreesLabel.setAlignment(1);

        // The arrow buttons have no text and are 65×50, so the pair (130 wide) fits side by side
        // in the 140-wide panel.
        decreaseButton = new IconButton(Assets.getInstance().decreaseIcon, null);
        decreaseButton.setClip(false);
        decreaseButton.setSize(65, 50);
        decreaseButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onDecrease();
                    }
                }
            }
        );

        increaseButton = new IconButton(Assets.getInstance().increaseIcon, null);
        increaseButton.setSize(65, 50);
        increaseButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onIncrease();
                    }
                }
            }
        );

        layerPanel = new LayerPanel();

        // Starts as "NA" in the signalToggle style; each non-null setTitle replaces the text.
        // Wrapping is on, so long titles grow in height, and setTitle resizes the label to fit.
        titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().signalToggle);
        titleLabel.setAlignment(1);
        titleLabel.setWidth(getWidth() - 10);
        titleLabel.setColor(com.badlogic.gdx.graphics.Color.RED);
        titleLabel.setWrap(true);

        separator = new Divider(70, 3);

        degreesGroup = addFlowRow(degreesLabel);
        // layerGroup refers to the separator row added here, which setEnabled toggles; it stays
        // null when layers are disabled, so setEnabled checks for null.
        if (Game.layersEnabled) {
            layerGroup = addSeparator();
            addFlowRow(layerPanel);
            addSeparator();
        } else {
            layerGroup = null;
        }

        arrowGroup = addFlowRow(decreaseButton, increaseButton);
        separatorGroup = addFlowRow(separator);

        // Added as the last row, after the arrow and divider rows.
        titleGroup = addCenteredRow(titleLabel);
        refreshLayout();
    }


    @Override
    public void resetState() {
        super.resetState();

        // A null title hides the title row and makes decrease active again, and through
        // setEditing(false) it shows the arrows and hides the divider.
        setTitle(null);
    }


    public void setEditing(final boolean yes) {

        // Editing shows the divider and hides the arrows; leaving editing does the reverse. The
        // title can only be hidden here, never shown, because it stays visible only if it already
        // was and yes is false.
        separatorGroup.setVisible(yes);
        arrowGroup.setVisible(!yes);
        titleGroup.setVisible(titleGroup.isVisible() && !yes);
    }


    /**
     * Specify a title
     */
    public void setTitle(final String title) {

        // Resets to non-editing first, so a title always appears together with the arrow row, not
        // the divider.
        setEditing(false);

        if (title != null) {
            // The text is set, then laid out, then measured: prefHeight reflects the wrapped text
            // only after layout, and 10 is added as padding. replaceItems then refreshes the row
            // with the resized label.
            Units.alignText(titleLabel);
            titleLabel.setText(title);
            titleLabel.layout();
            titleLabel.setHeight(titleLabel.getPrefHeight()+10);

            titleGroup.replaceItems(titleLabel);
        }

        // A non-null title shows the row and makes decrease inactive; null hides it and makes
        // decrease active again. Increase is not changed here.
        titleGroup.setVisible(title != null);
        decreaseButton.setActive(title == null);
    }


    public void setEnabled(final boolean yes) {

        // Hides or shows the value row and, when layers exist, the layer separator row; the arrows
        // are not affected.
        degreesGroup.setVisible(yes);

        if (layerGroup != null) {
            layerGroup.setVisible(yes);
        }
    }


    public void setDegrees(final int degrees) {

        // For example, 45 shows as "45°".
        degreesLabel.setText(degrees + "°");
    }


    /**
     * Shows the length of a straight segment, in world units, where a curve shows its angle; 120
     * shows as "120 m".
     */
    public void setLength(final int length) {
        degreesLabel.setText(length + " m");
    }
    

    public interface TurnEditorListener {
        void onIncrease();

        void onDecrease();

        void onStartLeft();

        void onStartRight();

        void onEndLeft();

        void onEndRight();
    }


    public void setListener(final TurnEditorListener l) {
        this.listener = l;
    }


    /**
     * s0 and s1 set the start side's left and right checkboxes, e0 and e1 the end side's. An
     * inactive checkbox ignores its click because each handler checks isActive. This works with
     * layers disabled too, since layerPanel is always constructed even when it is not added.
     */
    public void setLayerStates(final boolean s0, final boolean s1, final boolean e0, final boolean e1) {
        layerPanel.startLeftButton.setActive(s0);
        layerPanel.startRightButton.setActive(s1);
        layerPanel.endLeftButton.setActive(e0);
        layerPanel.endRightButton.setActive(e1);
    }


    /**
     * Group with fixed positions: the start checkboxes stack at the left edge, the end checkboxes
     * at the right edge, and the layer icon is centred. Positions are absolute, not set by a flow
     * row.
     */
    private class LayerPanel extends BaseGroup {

        private final LabeledCheckBox startLeftButton;
        private final LabeledCheckBox startRightButton;
        private final LabeledCheckBox endLeftButton;
        private final LabeledCheckBox endRightButton;
        private final com.badlogic.gdx.scenes.scene2d.ui.Image layerLabel;

        public LayerPanel() {
            super();
            setTransform(false);
            // Copies the enclosing editor's width, which is already 140 because setWidth runs
            // first in the TurnEditor constructor.
            setWidth(TurnEditor.this.getWidth());

            startLeftButton = new LabeledCheckBox(Assets.getInstance().leftLayerIcon, null);
            startLeftButton.setSize(50, 25);
            startLeftButton.setPosition(2, 5);
            startLeftButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(final InputEvent event, final float x, final float y) {

                        if (listener != null && startLeftButton.isActive()) {
                            listener.onStartLeft();
                        }
                    }
                }
            );

            startRightButton = new LabeledCheckBox(Assets.getInstance().rightLayerIcon, null);
            startRightButton.setSize(50, 25);
            // The right checkbox stacks above the left one with 5 units of overlap: y = 5 + 25 − 5
            // = 25.
            startRightButton.setPosition(startLeftButton.getX(),
                    startLeftButton.getY()+startLeftButton.getHeight()-5);
            startRightButton.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {

                            if (listener != null && startRightButton.isActive()) {
                                listener.onStartRight();
                            }
                        }
                    }
            );

            endLeftButton = new LabeledCheckBox(Assets.getInstance().leftLayerIcon, null);
            endLeftButton.setSize(50, 25);
            // The end checkboxes sit flush right with a 2-unit margin: x = 140 − 50 − 2 = 88.
            endLeftButton.setPosition(getWidth()-endLeftButton.getWidth() - 2,
                    5);
            endLeftButton.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {

                            if (listener != null && endLeftButton.isActive()) {
                                listener.onEndLeft();
                            }
                        }
                    }
            );

            endRightButton = new LabeledCheckBox(Assets.getInstance().rightLayerIcon, null);
            endRightButton.setSize(50, 25);
            endRightButton.setPosition(endLeftButton.getX(),
                    endLeftButton.getY()+endLeftButton.getHeight()-5);
            endRightButton.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {

                            if (listener != null && endRightButton.isActive()) {
                                listener.onEndRight();
                            }
                        }
                    }
            );

            layerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().layerIcon);
            layerLabel.setPosition((getWidth()-layerLabel.getWidth())/2, 5);
            addActor(layerLabel);

            addActor(startLeftButton);
            addActor(startRightButton);
            addActor(endLeftButton);
            addActor(endRightButton);

            // Height covers the top checkbox plus 5 padding: 25 + 25 + 5 = 55.
            setHeight(startRightButton.getY()+startRightButton.getHeight()+5);
        }
    }
}
