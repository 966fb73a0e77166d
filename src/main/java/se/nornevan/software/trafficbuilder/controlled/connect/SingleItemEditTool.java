/*
 * Opens the SignalEditorScreen for exactly one selected road element. With an empty selection,
 * enter switches straight back out; with several selected it keeps no element and shows no screen.
 * When the screen reports a model change, the element is removed through RoadCurves, the selection
 * is cleared and the tool switches away, which leads to exit.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.ui.screen.signal.SignalEditorScreen;

public class SingleItemEditTool extends MapTouchController {
    private RoadElement selectedItem;
    private SignalEditorScreen selector;
    private final SignalEditorScreen.Listener   selectionListener = new SignalEditorScreen.Listener() {
        @Override
        public void onModelChanged(RoadElement lane) {
            // Called from the screen; switching tools here runs exit, which detaches this listener
            // and the screen.
            RoadCurves.removeRoad(game, lane);
            game.clearSelection();
            switchHost((Class) null, (Object) null, false);
        }
    };

    public SingleItemEditTool(DebugScreen ui, GameContext context) {
        super(ui, context);
    }

    @Override
    public void onEnter(Object model) {
        if (selector == null) {
            selector =
                    editor.getWorldView2().findActor(SignalEditorScreen.class);
        }

        if (game.getSelectedElements().isEmpty()) {
            selectedItem = null;
            switchHost((Class) null, (Object) null, false);
            return;
        }

        if (game.getSelectedElements().size() == 1) {
            selectedItem = (RoadElement) game.getSelectedElements().get(0);
            selector.loadModel(selectedItem);
            selector.setListener(selectionListener);

            editor.getWorldView2().addWidget(selector);
        } else {
            selectedItem = null;
        }
    }

    @Override
    public void onExit() {
        if (selectedItem != null) {
            // The edited element's state becomes the shared element of its type, which
            // RoadConnectTool copies into each new road, before the screen is detached.
            RoadElementFactory.getInstance().getNode(selectedItem.getNetwork()).copyStateFrom(selectedItem);
        }
        selector.setListener((SignalEditorScreen.Listener) null);
        editor.getWorldView2().removeActor(selector);
    }

    @Override
    public boolean onTapAt(float x, float y) {
        // super.press decides whether the press hit something. A miss ends the tool and counts as
        // consumed; a hit returns false so the press is left to other handling.
        if (!super.onTapAt(x, y)) {
            switchHost((Class) null, (Object) null, false);
            return true;
        }

        return false;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
