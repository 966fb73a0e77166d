/*
 * Edits a sign-like item's size, colour and mirroring, and offers a button that starts connecting
 * it. initContent builds the controls, and setItem then loads the item's current state into them.
 * After that, every control writes changes straight back to the item. The connect button only
 * forwards to ConnectListener, and setConnectedCount rewrites the status text under it.
 * focusHelper owns the colour popup, so act updates it each frame and onDeactivate closes it.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.TrafficLight;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.widget.PaddedActor;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.widget.value.TextSliderRange;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;

public class StyleEditorPanel extends ConfigPanel<TrafficLight> {

    private final GameContext owner;

    private Slider sizeSlider;

    private ButtonSelector<ImageButton> colorList;
    private SelectionHandler focusHelper;
    private ConnectListener listener3;
    private IconButton mirrorCheck;
    private ConnectRow connectRow;

    public StyleEditorPanel(GameContext owner) {
        this.owner = owner;
    }

    @Override
    protected void initContent() {
        focusHelper = new SelectionHandler(this);

        // Options come from settingsEnabled.colorOptions, so a colour's position in that array
        // must match item.getColor().getIndex() for setItem to select the right button.
        colorList = createSelector(Strings.get("bp_color"), (int) getWidth() - 10, focusHelper, TrafficLight.COLORS, (int) getWidth() / 2);
        colorList.setSelectionListener(new ButtonSelector.SelectionListener<ImageButton>() {
            @Override
            public void onSelectionChanged(ImageButton item, boolean selected) {
                // Colour picks made before any item is set are ignored. The size and mirror
                // handlers below have no such guard and assume setItem has already run.
                if (StyleEditorPanel.this.item != null) {
                    StyleEditorPanel.this.item.setColor(item.getLaneColor());
                }
            }
        });

        // Range 1 to 3 in steps of 1, labelled with the "top_size" string.
        sizeSlider = new Slider((int) getWidth() - 10, new TextSliderRange(1, 3, 1, Strings.get("top_size")));
        sizeSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Rounded because the slider reports a float, e.g. 2.4 becomes size 2 and 2.6
                // becomes 3.
                StyleEditorPanel.this.item.mirrorSide(Math.round(value));
            }
        });

        mirrorCheck = BaseScreen.createLabel(Assets.getInstance().mirrorIcon, Strings.get("mop_mirror"), false, true);
        mirrorCheck.setWidth(getWidth() / 2f);
        mirrorCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The toggle flips its own checked state first, and that new state is what gets
                // written to the item.
                mirrorCheck.setChecked(!mirrorCheck.isChecked());
                StyleEditorPanel.this.item.setFlip(mirrorCheck.isChecked());
                // setSize is called again with the unchanged size, so whatever setSize does also
                // runs after a mirror change.
                StyleEditorPanel.this.item.mirrorSide(StyleEditorPanel.this.item.recenter());
            }
        });

        connectRow = new ConnectRow();

        addDefaultSpacer();
        addCenteredRow(new PaddedActor(sizeSlider, 5, 5, 5, 5));
        addFlowRow(new Actor[] {colorList, mirrorCheck});
        addDefaultSpacer();
        addCenteredRow(connectRow);
        addDefaultSpacer();
    }

    @Override
    public void setItem(TrafficLight item) {
        super.setItem(item);
        // The context is set before the controls are filled, so later calls on the item can reach
        // the owning GameContext.
        item.removeDepartedSegments(owner);
        // Selecting the colour here may fire the selection listener, which writes the same colour
        // back to the item.
        colorList.getButtonList().setChecked(item.getColor().getId(), true);
        setConnectedCount(item.getTrainSegments().size());
        // Setting the slider from the item keeps the size handler in step with it; at this point
        // the item field is already assigned by super.setItem.
        sizeSlider.setValue(item.recenter());
        mirrorCheck.setChecked(item.isFlip());
    }

    @Override
    public void resize(float delta, float parentAlpha, float parentScale) {
        super.resize(delta, parentAlpha, parentScale);
        focusHelper.updatePosition(delta, parentAlpha, parentScale);
    }

    @Override
    public void onHide() {
        super.onHide();
        focusHelper.setOpenSelector(null);
    }

    public void setListener(ConnectListener listener) {
        this.listener3 = listener;
    }

    public IconButton getConnectButton() {
        return connectRow.connectButton;
    }

    public void setConnectedCount(int amount) {
        connectRow.statusLabel.setText(String.format(Strings.getLocale(), Strings.get("rcp_connected"), amount));
    }

    public interface ConnectListener {
        void onConnect();
    }

    private class ConnectRow extends BaseGroup {
        private final TextLabel statusLabel;
        private final IconButton connectButton;

        public ConnectRow() {
            setClip(false);

            // The row width is fixed from the panel's size before any child is measured, so
            // centring the button uses the final row width.
            setWidth(StyleEditorPanel.this.getWidth() - 10);

            connectButton = BaseScreen.createLabel(Assets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
            connectButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    if (listener3 != null) {
                        listener3.onConnect();
                    }
                }
            });
            // The button is centred horizontally at the top of the row, and the status label sits
            // 5 units below it.
            connectButton.setPosition((getWidth() - connectButton.getWidth()) / 2, 0);
            addActor(connectButton);

            statusLabel = new TextLabel(" ", Assets.getInstance().textStyle);
            statusLabel.setWidth(getWidth());
            Units.alignText(statusLabel);
            statusLabel.setAlignment(1);
            statusLabel.fitToWidth(statusLabel.getWidth());
            statusLabel.setPosition(0, connectButton.getHeight() + 5);
            addActor(statusLabel);

            // The row's height is set so it ends exactly at the bottom of the status label.
            setHeight(statusLabel.getY() + statusLabel.getHeight());
        }
    }
}
