/*
 * Adds a connect mode to ElementEditTool for a TrainStop: while connecting, each tap toggles
 * the nearest road element in or out of the group's items. The BlopTypePanel's connect callback
 * switches state between 0, where presses and touch-downs go to the parent, and 1, where this
 * class handles them. setState mirrors the items into the context selection on entering state 1
 * and removes them on leaving it. exit forces state 0 before deactivating the group, so no group
 * item stays selected after the tool ends.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.TrainStop;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.ui.screen.signal.BlopTypePanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;

public class ListSelectTool extends ElementEditTool {
    private TrainStop  target;
    private BlopTypePanel     handle;
    /**
     * 0 means normal editing, 1 means taps connect lanes; any other value is handled as 0 by
     * setState.
     */
    private       int                       state         = 0;
    private final BlopTypePanel.ConnectListener   stateListener = new BlopTypePanel.ConnectListener() {
        @Override
        public void onConnect() {
            if (state == 1) {
                setState(0);
            } else {
                setState(1);
            }
        }
    };

    public ListSelectTool(DebugScreen renderer, GameContext context) {
        super(renderer, context);
    }

    @Override
    public void onEnter(Object model) {
        // Runs before the cast of current, which super.enter provides.
        super.onEnter(model);

        // load dialog
        if (handle == null) {
            handle = editor.getWorldView2().findActor(BlopTypePanel.class);
        }

        // remember mode
        target = (TrainStop) current;

        // configure handle
        handle.setListener(stateListener);

        // configure node
        setState(0);

        // activate
        if (target != null) {
            target.setRenderConnections(true);
        }
    }

    @Override
    public void onExit() {
        super.onExit();

        // configure handle
        handle.setListener((BlopTypePanel.ConnectListener) null);
        // Both overloads are cleared, so neither kind of callback reaches this tool after exit.
        handle.setListener((ConfigPanel.ConfigPanelListener) null);

        // configure phaser
        if (state != 0) {
            setState(0);
        }

        // deactivate
        if (target != null) {
            target.setRenderConnections(false);
        }
    }

    @Override
    public boolean onTapAt(float x, float y) {
        if (state != 1) {
            // pass on
            return super.onTapAt(x, y);
        }

        // The search radius is 40 world units around the touch.
        final RoadElement lane = findNearestRouteLane(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getRoadElements(), 40f);
        if (lane != null) {
            // handle
            if (target.getTrainSegments().contains(lane)) {
                // Membership decides the action: a lane already in the group is removed, otherwise
                // it is added. The selection is updated the same way, so it always reflects the
                // group.
                target.getTrainSegments().remove(lane);
                game.getSelectedElements().remove(lane);
            } else {
                target.getTrainSegments().add(lane);
                game.getSelectedElements().add(lane);
            }
            // The count is refreshed after each change, e.g. adding a lane to a group of 3 shows
            // 4.
            handle.setConnectedCount(target.getTrainSegments().size());
        } else {
            // With no lane nearby the press is handled as ordinary editing.
            return super.onTapAt(x, y);
        }

        return true;
    }

    @Override
    public boolean onTouchDown(InputEvent ev, float x, float y, int p, int b) {
        if (state != 1) {
            return super.onTouchDown(ev, x, y, p, b);
        }

        // Touch-downs are not consumed while connecting.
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

                // Leaving connect mode lowers the default level to -5; connect mode uses 0.
                editor.getWorldView().getViewport().setDefaultLevel(-5);

                // remove old selection
                for (int index = 0; index < target.getTrainSegments().size(); index += 1) {
                    // Deselects only the group's items and keeps any other selection.
                    game.getSelectedElements().remove(target.getTrainSegments().get(index));
                }
                break;
            case 1:
                handle.getConnectButton().setActive(true);

                editor.getWorldView().getViewport().setDefaultLevel(0);

                // select old selection
                for (int index = 0; index < target.getTrainSegments().size(); index += 1) {
                    // Reselects every group member when connect mode starts.
                    game.select((RoadElement) target.getTrainSegments().get(index));
                }
                break;
        }
    }
    //endregion
}
