/*
 * Adds a connect mode in which a tap on a nearby signal of exactly the same class links it to the
 * selected signal. enter takes the signal from the first selected object, unwrapping a
 * SignalHolder, and registers the ConnectOnlyPanel listener only when something is selected. In
 * state 0, presses and touches go to ElementEditTool; in state 1, the viewport moves to the edited
 * signal's level while linking.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.model.overlay.Signal;
import se.nornevan.software.trafficbuilder.model.overlay.roadside.SignalHolder;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConnectOnlyPanel;

public class TypeSelectTool extends ElementEditTool {
    /**
     * The signal being edited; null when nothing was selected on enter.
     */
    private Signal               group;
    private ConnectOnlyPanel handle;
    private       int                       state         = 0;
    private final ConnectOnlyPanel.ConnectListener   stateListener = new ConnectOnlyPanel.ConnectListener() {
        @Override
        public void onConnect() {
            if (state == 1) {
                setState(0);
            } else {
                setState(1);
            }
        }
    };

    public TypeSelectTool(DebugScreen renderer, GameContext context) {
        super(renderer, context);
    }

    @Override
    public void onEnter(Object model) {
        super.onEnter(model);

        // load dialog
        if (handle == null) {
            handle = editor.getWorldView2().findActor(ConnectOnlyPanel.class);
        }

        // check
        if (game.getSelectedItems().size() >= 1) {
            // Only the first selected object is used, even when several are selected.
            if (game.getSelectedItems().get(0) instanceof SignalHolder) {
                // we have a holder
                final SignalHolder h = (SignalHolder) game.getSelectedItems().get(0);
                group = (Signal) h.getSignal();
            } else {
                group = (Signal) game.getSelectedItems().get(0);
            }
            // configure handle
            handle.setListener(stateListener);
        } else {
            group = null;
        }

        // configure node
        setState(0);
    }

    @Override
    public void onExit() {
        super.onExit();

        // configure handle
        handle.setListener((ConnectOnlyPanel.ConnectListener) null);
        handle.setListener((ConfigPanel.ConfigPanelListener) null);

        // configure phaser
        if (state != 0) {
            setState(0);
        }
    }

    @Override
    public boolean onTapAt(float x, float y) {
        if (state != 1) {
            // pass on
            return super.onTapAt(x, y);
        }

        // Signals within 40 units are searched.
        final OverlayBase item = findNearestNode(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getOverlays(), 40);
        // The classes must match exactly, so a subclass or any other signal type counts as a miss
        // and goes to normal editing. The state stays 1 after a link, so later taps link again.
        if ((item != null) && (item.getClass() == group.getClass())) {
            // handle
            group.setSignal((Signal)item);
        } else {
            return super.onTapAt(x, y);
        }

        return true;
    }

    @Override
    public boolean onTouchDown(InputEvent ev, float x, float y, int p, int b) {
        if (state != 1) {
            return super.onTouchDown(ev, x, y, p, b);
        }

        // Touch-downs are left unconsumed while linking.
        return false;
    }

    //region Control

    /**
     * Set the control state of the screen
     */
    private void setState(int state) {
        this.state = state;

        switch (this.state) {
            default:
            case 0:
                handle.getConnectButton().setActive(false);

                editor.getWorldView().getViewport().setDefaultLevel(-5);
                break;
            case 1:
                handle.getConnectButton().setActive(true);

                // In state 1 the viewport's default level follows the edited signal's own level;
                // state 0 uses -5.
                editor.getWorldView().getViewport().setDefaultLevel(group.getLevel());
                break;
        }
    }
    //endregion
}
