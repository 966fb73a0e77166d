/*
 * Adds a connect mode to ElementEditTool in which taps add road elements to, or remove them from,
 * the current settingsEnabled object's item list. The StyleEditorPanel's connect callback flips
 * state between 0 (normal editing, with presses and touches passed to the parent) and 1
 * (connecting). setState keeps the context selection in step with the items: entering state 1
 * selects them all and leaving it deselects them. exit returns to state 0 before disabling the
 * object, so its items are not left selected.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.TrafficLight;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.StyleEditorPanel;

public class GroupSelectTool extends ElementEditTool {
    private TrafficLight      mode;
    private StyleEditorPanel handle;
    /**
     * 0 is normal editing and 1 is connecting; setState treats any other value like 0.
     */
    private       int                       state         = 0;
    private final StyleEditorPanel.ConnectListener   stateListener = new StyleEditorPanel.ConnectListener() {
        @Override
        public void onConnect() {
            if (state == 1) {
                setState(0);
            } else {
                setState(1);
            }
        }
    };

    public GroupSelectTool(DebugScreen renderer, GameContext context) {
        super(renderer, context);
    }

    @Override
    public void onEnter(Object model) {
        // Must run first, because it supplies current, which is cast to the edited object below.
        super.onEnter(model);

        // load dialog
        if (handle == null) {
            handle = editor.getWorldView2().findActor(StyleEditorPanel.class);
        }

        // remember mode
        mode = (TrafficLight) current;

        // configure handle
        handle.setListener(stateListener);

        // configure node
        setState(0);

        // activate
        if (mode != null) {
            mode.setRenderConnections(true);
        }
    }

    @Override
    public void onExit() {
        super.onExit();

        // configure handle
        handle.setListener((StyleEditorPanel.ConnectListener) null);
        // Both listener kinds are cleared; the casts pick the matching setListener overload.
        handle.setListener((ConfigPanel.ConfigPanelListener) null);

        // configure phaser
        if (state != 0) {
            setState(0);
        }

        // deactivate
        if (mode != null) {
            mode.setRenderConnections(false);
        }
    }

    @Override
    public boolean onTapAt(float x, float y) {
        if (state != 1) {
            // pass on
            return super.onTapAt(x, y);
        }

        // Road elements within 40 world units of the touch are considered.
        final RoadElement lane = findNearestRouteLane(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getRoadElements(), 40f);
        if (lane != null) {
            // handle
            if (mode.getTrainSegments().contains(lane)) {
                // Tapping a connected lane disconnects it and tapping an unconnected one connects
                // it, so repeated taps on one lane alternate. The item list and the context
                // selection change together.
                mode.getTrainSegments().remove(lane);
                game.getSelectedElements().remove(lane);
            } else {
                mode.getTrainSegments().add(lane);
                game.getSelectedElements().add(lane);
            }
            // The panel shows the new item count after every toggle.
            handle.setConnectedCount(mode.getTrainSegments().size());
        } else {
            // A tap on empty ground falls back to normal editing even while connecting.
            return super.onTapAt(x, y);
        }

        return true;
    }

    @Override
    public boolean onTouchDown(InputEvent ev, float x, float y, int p, int b) {
        if (state != 1) {
            return super.onTouchDown(ev, x, y, p, b);
        }

        // In connect mode touch-downs are not consumed, so they stay free for other handlers.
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

            // State 0 sets the viewport's default level to -5 and state 1 sets it to 0.
            editor.getWorldView().getViewport().setDefaultLevel(-5);

            // remove old selection
            for (int index = 0; index < mode.getTrainSegments().size(); index += 1) {
                // Only the items are deselected; other selected elements stay selected.
                game.getSelectedElements().remove(mode.getTrainSegments().get(index));
            }
            break;
            case 1:
                handle.getConnectButton().setActive(true);

                editor.getWorldView().getViewport().setDefaultLevel(0);

                // select old selection
                for (int index = 0; index < mode.getTrainSegments().size(); index += 1) {
                    // Every item is added to the selection, so the user sees what is already
                    // connected.
                    game.select((RoadElement) mode.getTrainSegments().get(index));
                }
                break;
        }
    }
    //endregion
}
