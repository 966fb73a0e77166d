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
            RoadCurves.removeRoad(context, lane);
            context.clearSelection();
            switchTool((Class) null, (Object) null, false);
        }
    };

    public SingleItemEditTool(DebugScreen ui, GameContext context) {
        super(ui, context);
    }

    @Override
    public void enter(Object model) {
        if (context.getSelectedElements().isEmpty()) {
            switchTool((Class) null, (Object) null, false);
            return;
        }

        if (selector == null) {
            selector =
                    editor.getHud().find(SignalEditorScreen.class);
        }

        if (context.getSelectedElements().size() == 1) {
            selectedItem = (RoadElement) context.getSelectedElements().get(0);
            selector.loadModel(selectedItem);
            selector.setListener(selectionListener);

            editor.getHud().add(selector);
        } else {
            selectedItem = null;
        }
    }

    @Override
    public void exit() {
        if (selectedItem != null) {
            // The edited element is removed from its own network's factory before the screen is
            // detached.
            RoadElementFactory.getInstance().forNetwork(selectedItem.getNetwork()).remove(selectedItem);
        }
        selector.setListener((SignalEditorScreen.Listener) null);
        editor.getHud().remove(selector);
    }

    @Override
    public boolean press(float x, float y) {
        // super.press decides whether the press hit something. A miss ends the tool and counts as
        // consumed; a hit returns false so the press is left to other handling.
        if (!super.press(x, y)) {
            switchTool((Class) null, (Object) null, false);
            return true;
        }

        return false;
    }

    @Override
    public boolean isSticky() {
        return true;
    }
}
