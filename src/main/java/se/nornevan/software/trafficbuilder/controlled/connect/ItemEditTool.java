/*
 * Edits one selected overlay through the ConnectionsPanel, where each press on a road node
 * attaches that node to the overlay. enter refreshes the selection and leaves at once if it is
 * empty. With several objects selected, the listener is still set but no item is shown. Choosing
 * an effect in the panel broadcasts "deletedEffect", removes its road group and switches the tool
 * off.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadside.LightGroup;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConfigPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConnectionsPanel;

public class ItemEditTool extends MapTouchController {
    private LightGroup selectedItem;
    private ConnectionsPanel handle;
    private final ConfigPanel.ConfigPanelListener listener = new ConfigPanel.ConfigPanelListener() {
        @Override
        public void onSelect(OverlayBase effect) {
            // Sent before the road group is removed. LightPlacementTool answers this code by
            // dropping the effect's markers from the set it restores on exit.
            sendMessage("deletedEffect", effect);
            RoadCurves.removeRoadGroup(game, effect);
            switchHost((Class) null, (Object) null, false);
        }

        @Override
        public void onEdit(OverlayBase effect) {

        }

        @Override
        public void onDelete(OverlayBase effect) {

        }
    };
    /**
     * Chooses how a press that hits no node is checked: multi-select asks super.press, otherwise a
     * single tapAt.
     */
    private final boolean                     multiSelect;

    public ItemEditTool(MapViewport renderer, GameContext context, boolean multiSelect) {
        super(renderer, context);
        this.multiSelect = multiSelect;
    }

    @Override
    public void onEnter(Object model) {
        game.refreshSelection();

        if (game.getSelectedItems().isEmpty()) {
            switchHost((Class) null, (Object) null, false);
            return;
        }
        if (handle == null) {
            handle = editor.getWorldView2().findActor(ConnectionsPanel.class);
        }
        // Set before the single-item check, so the listener is attached even when several objects
        // are selected.
        handle.setListener(listener);

        if (game.getSelectedItems().size() == 1) {
            selectedItem = (LightGroup) game.getSelectedItems().get(0);
            selectedItem.removeInactiveLights();
            handle.setItem(selectedItem);

            editor.getWorldView2().addWidget(handle);
        } else {
            selectedItem = null;
        }
    }

    @Override
    public void onExit() {
        game.refreshSelection();
        if (handle != null) {
            editor.getWorldView2().removeActor(handle);
            handle.setListener((ConfigPanel.ConfigPanelListener) null);
        }
    }

    @Override
    public boolean onTapAt(float x, float y) {
        float wx = editor.getProjection().screenToWorldX(x, y);
        float wy = editor.getProjection().screenToWorldY(x, y);
        // Nodes within 40 world units are searched. The viewport is passed only while the renderer
        // is snapping, otherwise null.
        final RoadNode item = findNearestTyped(wx, wy, game.getTrafficLightNodes(), 40, editor.getWorldView().isSnapToGrid() ? editor.getWorldView().getViewport() : null);
        if (item == null) {
            // A press that misses every node ends the tool only when the fallback check also finds
            // nothing.
            if (multiSelect ? !super.onTapAt(x, y) : !super.tapAt(x, y, 1)) {
                switchHost((Class) null, (Object) null, false);
                return true;
            }
            return false;
        }
        // add
        if (selectedItem == null) {
            return false;
        }
        selectedItem.toggleLight(item);
        // The picked node has just been attached to the item chosen in enter, and the panel's
        // count is refreshed to match.
        handle.updateCount();

        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
