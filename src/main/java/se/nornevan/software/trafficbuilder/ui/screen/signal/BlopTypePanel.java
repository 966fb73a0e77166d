/*
 * Lets the user choose a sign's type from a popup of icons and start connecting the sign to other
 * elements. initContent builds one SelectOption per entry in GameData's sign types, in array
 * order, and hangs them under the typeCheck button through a ButtonSelector driven by focusHelper.
 * setItem then selects the sign's current type index and mirrors the chosen option onto typeCheck.
 * Choosing an option writes the type back to the sign. The connect row only forwards clicks to
 * ConnectListener and shows a localized connected count.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.TrainStop;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

public class BlopTypePanel extends ConfigPanel<TrainStop> {

    private final GameContext owner;
    private SelectionHandler focusHelper;
    private ConnectRow connectRow;
    private ConnectListener listener4;
    private IconButton typeCheck;
    private ButtonSelector<SelectOption> typeSelector;

    public BlopTypePanel(GameContext owner) {
        super(false, false);
        this.owner = owner;
    }

    @Override
    protected void initContent() {
        focusHelper = new SelectionHandler(this);

        connectRow = new ConnectRow();

        typeCheck = BaseScreen.createLabel(Assets.getInstance().typeIcon, Strings.get("blop_type"), true, false);

        typeSelector = new ButtonSelector<>(typeCheck, 200);
        typeSelector.setSelectionHandler(focusHelper);

        // Option order follows this array, so a sign's getTypeIndex() must index into it for
        // setItem to select the matching option.
        TrainStop.IconType[] types = GameData.getInstance().iconTypes;
        SelectOption[] items = new SelectOption[types.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SelectOption(types[i].getId(), types[i].getImage(), null);
            // Every option is given the same fixed 46 by 46 size, whatever its icon.
            items[i].setSize(46, 46);
        }

        // The list starts on index 0 until setItem selects the sign's own type.
        typeSelector.setButtonList(new ButtonList<>(items, 0));
        typeSelector.getButtonList().setSingleSelection(true);
        typeSelector.getButtonList().setSelectionRequired(true);
        typeSelector.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption item, boolean selected) {
                // There is no null check, so a selection before setItem has run would fail; the
                // button is updated from the same option so it matches the sign.
                BlopTypePanel.this.item.setIconType(item.getId());
                typeCheck.setIcon(item.getIcon());
            }
        });

        addCenteredRow(typeSelector);
        addCenteredRow(connectRow);
        addDefaultSpacer();
    }

    @Override
    public void setItem(TrainStop item) {
        super.setItem(item);

        item.pruneSegments(owner);

        setConnectedCount(item.getTrainSegments().size());

        // Selecting by index may fire the listener, which writes the same type back to the sign.
        typeSelector.getButtonList().setChecked(item.getIconId(), true);
        // The button is refreshed from the list's current selection rather than from the sign, so
        // both always agree.
        typeCheck.setIcon(typeSelector.getButtonList().getSelected().getIcon());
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
        this.listener4 = listener;
    }

    public void setConnectedCount(int amount) {
        connectRow.statusLabel.setText(String.format(Strings.getLocale(), Strings.get("rcp_connected"), amount));
    }

    public IconButton getConnectButton() {
        return connectRow.connectButton;
    }

    public interface ConnectListener {
        void onConnect();
    }

    private class ConnectRow extends BaseGroup {
        private final TextLabel statusLabel;
        private final IconButton connectButton;

        public ConnectRow() {
            setClip(false);

            // The row width is fixed first, so the button can be centred in it and the label can
            // span it.
            setWidth(BlopTypePanel.this.getWidth() - 10);

            connectButton = BaseScreen.createLabel(Assets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
            connectButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    if (listener4 != null) {
                        listener4.onConnect();
                    }
                }
            });
            connectButton.setPosition((getWidth() - connectButton.getWidth()) / 2, 0);
            addActor(connectButton);

            statusLabel = new TextLabel(" ", Assets.getInstance().textStyle);
            statusLabel.setWidth(getWidth());
            statusLabel.setAlignment(1);
            statusLabel.fitToWidth(statusLabel.getWidth());
            statusLabel.setPosition(0, connectButton.getHeight() + 5);
            addActor(statusLabel);

            // The row's height ends at the status label's bottom edge, which sits 5 units below
            // the button.
            setHeight(statusLabel.getY() + statusLabel.getHeight());
        }
    }
}
