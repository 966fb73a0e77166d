/*
 * Places light overlays and toggles road-node lights by tap or drag, with EffectEditTool and
 * ItemEditTool added as sub-tools. phase chooses what a press does: 0 selects or hits an existing
 * item, 1 places a phaser and 2 places a connected button, and each placement returns to 0. enter
 * swaps the context's markers for those of overlays visible at the new viewport level, saving the
 * old markers and level; exit restores them. Touch-down, drag and touch-up form a paint gesture
 * that toggles the first node under the finger and sets later nodes to its light state.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.LightPanel;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

public class LightPlacementTool extends ElementEditTool {
    private LightPanel             phaserHandle;
    private ToolItem       panel        ;
    private int                  savedMode;
    /**
     * 0 is idle, 1 means the next press places a phaser, 2 means it places a connected button.
     */
    private int                     phase       = 0;
    /**
     * True from a touch-down that hit a node until touch-up; together with hovered it stops the
     * map from panning.
     */
    private boolean                 hovering    = false;
    /**
     * Nodes already visited in the current drag; the first entry is the reference for the light
     * state.
     */
    private final List<RoadNode>    hovered     = new ArrayList<>();
    /**
     * Markers restored on exit. Phase 2 placements are added here so they survive, and
     * deletedEffect messages remove entries.
     */
    private final List<Marker>      savedItems  = new ArrayList<>();
    private final LightPanel.LightListener phaseListener =
            new LightPanel.LightListener() {
                @Override
                public void onConnected() {
                    // Pressing the same button again returns to phase 0, while pressing the other
                    // switches directly, e.g. phase 1 then onConnected gives 2.
                    if (phase == 2) {
                        phase = 0;
                    } else {
                        phase = 2;
                    }
                    updateButtons();
                }

                @Override
                public void onPhaser() {
                    if (phase == 1) {
                        phase = 0;
                    } else {
                        phase = 1;
                    }
                    updateButtons();
                }

                @Override
                public void onRed() {
                    // Sets every node's light lit at once, whatever the phase.
                    for (int index = 0; index < game.getTrafficLightNodes().size(); index += 1) {
                        ((RoadNode) game.getTrafficLightNodes().get(index)).getLight().setLit(true);
                    }
                }
            };


    public LightPlacementTool(MapViewport renderer, GameContext context) {
        super(renderer, context);

        // ItemEditTool is built with multiSelect off, so its misses are checked with a single
        // tapAt.
        registerState(new EffectEditTool(renderer, context, false));
        registerState(new ItemEditTool(renderer, context, false));
    }

    @Override
    public void onEnter(Object model) {
        // set
        phase = 0;
        editor.getWorldView().setSketchMode(true);
        editor.getWorldView().setShowTraces(true);

        // check
        if (model instanceof ToolItem) {
            panel = (ToolItem) model;
        }
        if (panel != null) {
            panel.setActive(true);
        }

        // connections
        if (phaserHandle == null) {
            phaserHandle =
                    editor.getWorldView2().findActor(LightPanel.class);
        }
        // The panel is added on every enter and removed in exit.
        editor.getWorldView2().addWidget(phaserHandle);
        phaserHandle.setListener(phaseListener);
        // Buttons are first configured for the game mode, then enabled to match phase, which is 0
        // here.
        phaserHandle.updateButtons(game.getGameMode() == GameMode.SIMULATOR);
        updateButtons();

        // save
        savedItems.clear();
        // Markers are swapped out so only this tool's markers are hit-tested while it is active.
        savedItems.addAll(game.getMarkers());
        game.getMarkers().clear();

        savedMode = editor.getWorldView().getViewport().getLevel();
        editor.getWorldView().getViewport().setDefaultLevel(
                (game.getGameMode() == GameMode.SIMULATOR) ? 72 : 64);

        // collect markers of the visible overlays
        for (int index = 0; index < game.getOverlays().size(); index += 1) {
            // An overlay is included when its layer mask shares at least one bit with the viewport
            // level read after setDefaultLevel.
            if ((((OverlayBase) game.getOverlays().get(index)).getCollisionMask() & editor.getWorldView().getViewport().getLevel()) != 0) {
                final Marker[] quickMarkers = ((OverlayBase) game.getOverlays().get(index)).getEditorPoints();
                for (int subIndex = 0; subIndex < quickMarkers.length; subIndex += 1) {
                    game.getMarkers().add(quickMarkers[subIndex]);
                }
            }
        }
    }

    @Override
    public void onExit() {
        // set
        editor.getWorldView().setSketchMode(false);
        editor.getWorldView().setShowTraces(false);

        // check
        if (panel != null) {
            panel.setActive(false);
        }

        // derefence
        editor.getWorldView2().removeActor(phaserHandle);
        phaserHandle.setListener((LightPanel.LightListener) null);

        // reset
        game.clearSelection();

        // restore markers
        game.getMarkers().clear();
        game.getMarkers().addAll(savedItems);
        savedItems.clear();
        // Markers placed in phase 1 are dropped by the clear above, while phase 2 markers were
        // copied into savedItems and come back.
        editor.getWorldView().getViewport().setDefaultLevel(savedMode);
    }

    @Override
    protected void advanceState(Object model) {
        clearStack();
    }

    @Override
    public boolean onTapAt(float x, float y) {
        // A placement phase takes every press, even one over an existing item.
        if (phase == 1) {
            return pressWithType(x, y, LightType.LIGHT_PHASER, false);
        } else if (phase == 2) {
            return pressWithType(x, y, LightType.LIGHT_CONNECTED_BUTTON, true);
        } else if (startDrag(x, y) || hasItemAt(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Press with a signal type
     *
     * @param x         screen x
     * @param y         screen y
     * @param type      type of signal to place
     * @param connected keep the new markers after leaving the tool
     * @return result of the tap at the position
     */
    private boolean pressWithType(float x, float y, LightType type, boolean connected) {
        // The phase resets before building, so each button press places one item.
        phase = 0;
        updateButtons();

        // build
        final OverlayBase node = type.create(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y));
        // The context selection is cleared right after select, so a placement leaves the context
        // with nothing selected.
        node.setSelected(true);
        game.select(node);
        game.clearSelection();

        // put markers
        final Marker[] quickMarkers = node.getEditorPoints();
        for (int index = 0; index < quickMarkers.length; index += 1) {
            game.getMarkers().add(quickMarkers[index]);
            // With connected set, the markers are also saved, so exit restores them along with the
            // originals.
            if (connected) {
                savedItems.add(quickMarkers[index]);
            }
        }

        // feedback
        node.finish();
        game.addOverlay(node);
        SoundSettings.getInstance().play(SoundSettings.PLACE);

        // The press result comes from a tap at the same point after placement.
        return tapAt(x, y, 1);
    }

    /**
     * Update the buttons
     */
    private void updateButtons() {
        // A button is checked only while its own phase is active, so neither is in phase 0.
        phaserHandle.getConnectedButton().setChecked(phase == 2);
        phaserHandle.getPhaserButton().setChecked(phase == 1);
    }

    //region Item finder

    /**
     * Has some kind of item at the given position?
     *
     * @param x x coord
     * @param y y coord
     * @return True if at item
     */
    public boolean hasItemAt(float x, float y) {
        return (findNearestNode(editor.getProjection().screenToWorldX(x, y),
                editor.getProjection().screenToWorldY(x, y),
                game.getTrafficLightNodes(),
                70) != null);
    }
    //endregion Item finder

    @Override
    public boolean onTouchDown(InputEvent ev, float x, float y, int p, int b) {
        // Picking comes first; when it declines, the touch starts a zoom instead.
        return tryPick(x, y, p, b) || recordStartZoom(ev, x, y, p, b);
    }

    //region Toggling

    /**
     * Try pick items
     *
     * @param x screen x
     * @param y screen y
     * @param p pointer
     * @param b button
     * @return True if we are hovering
     */
    public boolean tryPick(float x, float y, int p, int b) {
        float wx = editor.getProjection().screenToWorldX(x, y);
        float wy = editor.getProjection().screenToWorldY(x, y);
        final Marker mark = findNearestTyped(wx, wy, game.getMarkers(), 50, editor.getWorldView().getViewport());
        // A marker within 50 units takes priority over light toggling; returning false lets zoom
        // handling take the touch.
        if (mark != null) {
            return false;
        }

        // signals
        final RoadNode item = findNearestNode(wx, wy, game.getTrafficLightNodes(), 70);
        // Nodes are searched within 70 units, a wider radius than the 50 used for markers.
        hovering = item != null;
        if (hovering) {
            hovered.clear();
            if (item != null) {
                hovered.add(item);
                // The first node is toggled at once and becomes the reference for the rest of the
                // drag.
                item.getLight().toggle();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTap(InputEvent ev, float x, float y, int p) {
        dragTo(x, y, p);
    }

    /**
     * Drag to position
     *
     * @param x x pos
     * @param y y pos
     * @param p pointer
     */
    public void dragTo(float x, float y, int p) {
        if (hovering && !hovered.isEmpty()) {
            final RoadNode item = findNearestNode(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getTrafficLightNodes(), 70);
            if (item != null) {
                // Each node is handled once per drag, so passing over it again does not flip it
                // back.
                if (!hovered.contains(item)) {
                    // toggle
                    if (hovered.get(0).getLight().getState() != item.getLight().getState()) {
                        // Nodes are matched to the reference rather than flipped blindly: a node
                        // already in the first node's state is left alone, and one in a different
                        // state is toggled.
                        item.getLight().toggle();
                    }
                    hovered.add(item);
                }
            }
        }
    }

    @Override
    public void onTouchDragged(InputEvent ev, float x, float y, int p, int b) {
        clearHover(x, y, p, b);
    }

    /**
     * Clear the mouse hovering
     */
    public void clearHover(float x, float y, int p, int b) {
        // Ends the gesture; the coordinates and buttons are not used.
        hovered.clear();
        hovering = false;
    }

    /**
     * Has selection
     *
     * @return True if hovering or nodes were picked
     */
    public boolean hasSelection() {
        // onPan pans the map only when this is false, so a paint gesture toggles lights instead of
        // moving the map.
        return (hovering || !hovered.isEmpty());
    }
//endregion

    //region Map dragging

    @Override
    public void panCamera(float x, float y, float dx, float dy) {
        // Are we dragging nothing?
        if (!hasSelection()) {
            // We are not moving the selection
            super.panCamera(x, y, dx, dy);
        }
    }
    //endregion

    @Override
    protected void sendMessage(String code, Object sender) {
        // ItemEditTool sends this before removing an effect. Dropping the effect's markers from
        // savedItems keeps exit from restoring them.
        if (code.equals("deletedEffect")) {
            final Marker[] markers = ((OverlayBase) sender).getEditorPoints();
            for (int index = 0; index < markers.length; index += 1) {
                savedItems.remove(markers[index]);
            }
        } else {
            super.sendMessage(code, sender);
        }
    }
}
