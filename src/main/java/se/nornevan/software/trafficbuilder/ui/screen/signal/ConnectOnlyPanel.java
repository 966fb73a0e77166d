/*
 * Holds only a centred connect button for overlays that need no other settings. Clicking it calls
 * the registered ConnectListener if there is one. setItem defers entirely to ConfigPanel.
 * focusHelper is still updated in act and cleared in onDeactivate, like the other panels.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

public class ConnectOnlyPanel extends ConfigPanel<OverlayBase> {
    private SelectionHandler focusHelper;
    private ConnectListener listener5;
    private IconButton connectButton;

    @Override
    protected void initContent() {
        focusHelper = new SelectionHandler(this);

        connectButton = BaseScreen.createLabel(Assets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
        connectButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // A click with no listener set does nothing.
                if (listener5 != null) {
                    listener5.onConnect();
                }
            }
        });
        // The x offset is the difference between the panel's and the button's widths, halved, so
        // the button starts centred.
        connectButton.setPosition((getWidth() - connectButton.getWidth()) / 2, 0);
        addActor(connectButton);

        addDefaultSpacer();
        addCenteredRow(connectButton);
        addDefaultSpacer();
    }

    @Override
    public void setItem(OverlayBase item) {
        super.setItem(item);
    }

    @Override
    public void resize(float delta, float parentAlpha, float parentScale) {
        super.resize(delta, parentAlpha, parentScale);
        focusHelper.updatePosition(delta, parentAlpha, parentScale);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clearing the open selector on deactivate matches the other panels, so nothing is left
        // open when the panel is shown again.
        focusHelper.setOpenSelector(null);
    }

    public void setListener(ConnectListener listener) {
        this.listener5 = listener;
    }

    public IconButton getConnectButton() {
        return connectButton;
    }

    public interface ConnectListener {
        void onConnect();
    }
}
