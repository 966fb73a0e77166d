/*
 * Lets the user pick either the first node of a road segment or a pedestrian path, and shows the
 * PriorityEditPanel for whichever was picked. enter saves the context's markers, viewport level
 * and viewport visibility, then fills the marker list with qualifying nodes and gathers candidate
 * paths. exit puts all three saved values back. press looks for a node marker first and only then
 * for a path, and the linking flag records whether the panel is on the HUD so exit can take it
 * down.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.screen.signal.PriorityEditPanel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

public class LaneSelectTool extends MapTouchController {
    private ToolItem             panel       ;
    private PriorityEditPanel linker;
    private boolean linking = false;
    private int                  savedMode;
    /**
     * Turnable pedestrian paths gathered in enter; press searches them only when no node marker
     * was hit.
     */
    private List<ColorModel> candidates = new ArrayList<>();
    private boolean savedFlag = true;
    /**
     * Markers that were in the context before enter. exit copies them back, so enter and exit must
     * be paired or the originals are lost.
     */
    private final List<Marker>      savedItems = new ArrayList<>();

    public LaneSelectTool(MapViewport renderer, GameContext context) {
        super(renderer, context);
    }

    @Override
    public void onEnter(Object model) {
        // load
        if (linker == null) {
            // Looked up once on the HUD and reused on later activations.
            linker = editor.getWorldView2().findActor(PriorityEditPanel.class);
        }
        // check
        if (model instanceof ToolItem) {
            panel = (ToolItem) model;
        }
        // activate
        if (panel != null) {
            panel.setActive(true);
        }

        candidates.clear();

        // save
        savedItems.clear();
        // The old markers are copied out before clearing, because the same context list is reused
        // to hold this tool's node markers.
        savedItems.addAll(game.getMarkers());
        game.getMarkers().clear();

        // Level and visibility are saved before being changed, so exit can restore the values the
        // user had.
        savedMode = editor.getWorldView().getViewport().getLevel();
        editor.getWorldView().getViewport().setDefaultLevel(1);
        savedFlag = editor.getWorldView().getViewport().isVisible();
        editor.getWorldView().getViewport().setVisible(false);

            // collect nodes
            for (int index = 0; index < game.getRoadElements().size(); index += 1) {
                // Every road element is cast to ColorModel, so the list is expected to hold only
                // that type.
                final ColorModel element = (ColorModel) game.getRoadElements().get(index);
                // A node is offered only when its segment is this element, so each segment appears
                // once through its first node. The element must also be turnable, its node must
                // have no spawning, and it needs connections, preview or extra nodes.
                if ((element.getFirstNode().getSegment() == element) && element.isTurnable() && !element
                        .getFirstNode()
                        .hasSpawning() && (element.hasConnections() || element.isPreviewable() || element
                        .hasExtraNodes())) {
                    final RoadNode node = element.getFirstNode();
                    game.getMarkers().add(node);
                }
                if (element.isTurnable() && (element instanceof PedestrianPathDefinition)) {
                    candidates.add(element);
                }
            }

    }

    @Override
    public void onExit() {
        // deactivate
        if (panel != null) {
            panel.setActive(false);
        }

        // free
        if (linking) {
            editor.getWorldView2().removeActor(linker);
            linking = false;
        }

        // reset
        candidates.clear();
        game.clearSelection();

        // restore
        game.getMarkers().clear();
        game.getMarkers().addAll(savedItems);
        savedItems.clear();
        editor.getWorldView().getViewport().setDefaultLevel(savedMode);

        editor.getWorldView().getViewport().setVisible(savedFlag);
    }

    @Override
    protected void advanceState(Object model) {
        clearStack();
    }

    @Override
    public boolean onTapAt(float x, float y) {
        // Each press starts clean: the previous selection and panel are dropped before hit
        // testing, so a miss leaves nothing selected.
        game.clearSelection();
        editor.getWorldView2().removeActor(linker);
        linking = false;

        float wx = editor.getProjection().screenToWorldX(x, y);
        float wy = editor.getProjection().screenToWorldY(x, y);

        // Node markers within 50 units are tested before paths, so a node beats a nearby path. A
        // marker that is not a RoadNode falls through to the path search.
        final Marker item = findNearestTyped(wx, wy, game.getMarkers(), 50, editor.getWorldView().getViewport());
        if ((item != null) && (item instanceof RoadNode)) {
            // select
            game.select(item);
            linker.setNode((RoadNode) item);
            editor.getWorldView2().addWidget(linker);
            linking = true;
        } else {
            // select
            final PedestrianPathDefinition lane = (PedestrianPathDefinition) findNearestRouteLane(wx, wy, candidates, 50f);
            if (lane != null) {
                game.select((RoadElement) lane);
                linker.setLink(lane);
                editor.getWorldView2().addWidget(linker);
                linking = true;
            } else {
                // Returns false so an unconsumed press can reach other handlers.
                return false;
            }
        }

        return true;
    }
}
