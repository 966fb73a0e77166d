package se.nornevan.software.trafficbuilder.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.menu.editor.TurnEditor;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadside.ControlProgram;
import se.nornevan.software.trafficbuilder.roadside.LightGroup;
import se.nornevan.software.trafficbuilder.roadside.TrafficLight;
import se.nornevan.software.trafficbuilder.roadside.TrainStop;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;
import se.nornevan.software.trafficbuilder.ui.screen.signal.BlopTypePanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ItemPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.NodeSelectionPanel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolButton;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;

/**
 * The map editor and the player's own maps, as a player reaches them: Build, New map, then the
 * editor's tools and menu. The editor's classes read the device's clock (the autosave), which the
 * test moves on, so they run instrumented, in a sandbox of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "se.nornevan.software.trafficbuilder.controlled.connect")
public class MapEditorTest {

    private Start start;
    private DebugScreen board;

    @Test
    public void drawConnectJoinSplitAndEditRoadsPlaceObjectsAndTestPlayTheMap() throws Exception {
        GameContext world = newMap();

        // A road tapped too short is refused, then a straight road and a curve leaving its end.
        start.steps("tap Lanes;tap Action;tap Straight;touch 400 400;touch 404 400;frames 5");
        assertTrue(start.screen(), start.screen().contains("The road is too short"));
        pressTurnEditorOk();
        assertEquals(0, world.getRoadElements().size());
        start.steps("touch 400 400;touch 800 400;frames 5");
        pressTurnEditorOk();
        start.steps("tap Action;tap Curved;touch 800 400;touch 950 400;touch 1000 250;frames 5");
        pressTurnEditorOk();
        assertEquals(2, world.getRoadElements().size());
        RoadElement straight = (RoadElement) world.getRoadElements().get(0);
        assertSame(straight.getLastNode(), ((RoadElement) world.getRoadElements().get(1)).getFirstNode());

        // The straight road's start opens its flow for editing: the curve's end, touched before
        // any destination is picked, is passed over.
        start.steps("tap Action;tap Node;touch 400 400;frames 5;tap Edit flow;frames 5;touch 1000 250;frames 5");
        assertTrue(start.screen(), start.screen().contains("DestinationSelector"));
        start.steps("touch 300 600;tap Lanes");

        // Join the two at the node between them, then split the road there with a second curve.
        start.steps("tap Action;tap Node;touch 800 400;tap Merge nodes;frames 5");
        assertEquals(1, world.getRoadElements().size());
        start.steps("tap Lanes;tap Action;tap Curved;touch 800 400;touch 950 400;touch 1000 550;frames 5");
        pressTurnEditorOk();
        assertEquals(2, world.getRoadElements().size());
        start.steps("tap Action;tap Node;touch 800 400");
        RoadNode fork = (RoadNode) world.getSelectedItems().get(0);
        assertEquals(2, fork.getNextCount());
        assertTrue(start.screen(), start.screen().contains("FlowEditorPanel: 10.0 | veh/min"));

        // A footpath across the straight road.
        start.steps("touch 300 600;tap Lanes;tap Action;tap Straight;tap Type;tap Footpath;touch 600 250;touch 600 550;frames 5");
        pressTurnEditorOk();
        assertEquals(3, world.getRoadElements().size());

        // Its crosswalk (it crosses the road at a connector): striped, with traffic lights at its ends.
        start.steps("tap Action;tap Segment;touch 600 330;tap Traffic light;tap Crosswalk;tapn 3 SelectOption");
        assertEquals(2, ((PedestrianPathDefinition) world.getSelectedElements().get(0)).getVariant());
        assertEquals(2, world.getTrafficLightNodes().size());

        // The segment's speed, lane change, arrows, markings and light colour and phase.
        start.steps("touch 500 400;frames 5");
        LaneElement lane = (LaneElement) world.getSelectedElements().get(0);
        start.steps("tap km/h;tap 30;tap Lane change;tapn 1 SelectOption;tap Lane change;tap Arrows;tapn 4 SelectOption;"
                + "tap Markings;tapn 1 SelectOption;tapn 1 Color;tapn 2 LightItem;tapn 2 Color;tapn 3 PhaseLight");
        assertEquals(30, lane.getSpeedLimit());
        assertFalse(lane.isSpawnLeft());
        assertTrue(lane.isLeftArrow());
        assertEquals(2, lane.getMarkerColorStart().getId());
        assertEquals(3, lane.getMarkerColorEnd().getId());

        // A logic object (a light phaser), picked with the logic filter. Its phases: the first gives
        // green to the crosswalk's near light, an added second one, a second longer, to its far light.
        start.steps("tap Logic;touch 700 250;tap Action;tap Filter;touch 700 250;touch 600 250;tap +;touch 600 550;tapn 3 +");
        assertTrue(start.screen(), start.screen().contains("ControlProgramPanel: Enabled | 1 | 2 | + | Pick the lanes that get green in this step. | Connections: 1"));
        ControlProgram phaser = (ControlProgram) world.getOverlays().get(0);
        assertEquals(2, phaser.getPhases().size());
        assertSame(world.getTrafficLightNodes().get(0), phaser.getPhases().get(0).getLinks().get(0));
        assertSame(world.getTrafficLightNodes().get(1), phaser.getPhases().get(1).getLinks().get(0));
        assertEquals(7, phaser.getPhases().get(1).getDuration(), 0.01f);

        // A decoration (a tree), moved and deleted.
        start.steps("tap Decoration;touch 500 250;frames 5");
        assertEquals(2, world.getOverlays().size());
        start.steps("tap Action;tap Filter;touch 500 250;frames 5");
        assertTrue(start.screen(), start.screen().contains("ItemPanel:  | Tree"));
        OverlayBase tree = world.getOverlays().get(1);
        Vector2 at = new Vector2(tree);
        start.steps("drag 500 250 550 220");
        assertNotEquals(at, new Vector2(tree));
        // Drawn first, then last again (its panel's header buttons), then deleted (its title button).
        press(board.getWorldView2().findActor(ItemPanel.class), ToolButton.class, 2);
        assertSame(tree, world.getOverlays().get(0));
        press(board.getWorldView2().findActor(ItemPanel.class), ToolButton.class, 3);
        assertSame(tree, world.getOverlays().get(1));
        press(board.getWorldView2().findActor(ItemPanel.class), ToolButton.class, 1);
        assertEquals(1, world.getOverlays().size());

        // Zoom (the level shown), grid and snap.
        int grid = board.getWorldView().getGridSize();
        press(board.getWorldView2().findActor(ActionPanel.class), LabeledCheckBox.class, 3);
        press(board.getWorldView2().findActor(ActionPanel.class), LabeledCheckBox.class, 2);
        assertNotEquals(grid, board.getWorldView().getGridSize());
        assertTrue(board.getWorldView().isSnapToGrid());
        press(board.getWorldView2().findActor(StepControls.class), IconButton.class, 1);
        assertEquals(1, board.getWorldView().getViewport().getCurrentLevel());

        // A parking lot covers its bays' depth as well as their row's length.
        start.steps("touch 300 600;tap Decoration;tap Action;tap Build;tap Type;tap Parking lot;touch 300 200;frames 5");
        assertTrue(world.getOverlays().get(1).getBounds().getHeight() > 0);

        // Test-play the map and come back to the editor.
        start.steps("tap Play");
        assertTrue(start.screen(), start.waitFor("Traffic light"));
        start.steps("tap Build");
        assertTrue(start.screen(), start.waitFor("Map settings"));
        assertEquals(3, world.getRoadElements().size());
        // The unsaved map was shown whole (its default 600 units across the 670-high view).
        assertEquals(670 / 600f, board.getWorldView().getZoom(), 0.01f);
    }

    @Test
    public void nodesTakeSignalsAndLogicObjectsOpenTheirKindsToolAndPanel() throws Exception {
        GameContext world = newMap();

        // A road of two segments; the node between them becomes a traffic light in its signal panel.
        start.steps("tap Lanes;tap Action;tap Straight;touch 400 400;touch 800 400;frames 5");
        pressTurnEditorOk();
        start.steps("touch 800 400;touch 1000 400;frames 5");
        pressTurnEditorOk();
        start.steps("tap Action;tap Node;touch 800 400;tap Priority;tapn 3 SelectOption");
        RoadNode light = (RoadNode) world.getSelectedItems().get(0);
        assertTrue(light.isLight());

        // Test-played with traffic from the road's start (its flow panel opened), vehicles come and
        // drive up to it; then back in the editor.
        start.steps("touch 400 400;touch 300 600;tap Play");
        assertTrue(start.screen(), start.waitFor("Traffic light"));
        for (int i = 0; i < 1000 && world.getVehicles().isEmpty(); i++) {
            start.frames(1);
        }
        assertFalse(world.getVehicles().isEmpty());
        start.steps("frames 100;tap Build");
        assertTrue(start.screen(), start.waitFor("Map settings"));

        // A light group takes that light; a flashing signal a road and a mirrored look.
        start.steps("touch 300 600;tap Logic;tap Type;tap Light group;touch 600 250;tap Action;tap Filter;touch 600 250;touch 800 400");
        assertTrue(start.screen(), start.screen().contains("ConnectionsPanel: Connections: 1"));
        assertSame(light, ((LightGroup) world.getOverlays().get(0)).getLights().get(0));
        // A node with no light does not join (the road's end): it opens as a node instead.
        start.steps("touch 400 400");
        assertEquals(1, ((LightGroup) world.getOverlays().get(0)).getLights().size());
        start.steps("tap Logic;tap Action;tap Build;tap Type;tap Flashing signal;touch 500 250;tap Action;tap Filter;touch 500 250;"
                + "tap Connect;touch 600 400;tap Connect;tap Mirror");
        TrafficLight signal = (TrafficLight) world.getOverlays().get(1);
        assertEquals(1, signal.getTrainSegments().size());
        assertTrue(signal.isFlip());

        // A train stop takes a track, then its panel deletes it.
        start.steps("tap Logic;tap Action;tap Build;tap Type;tap Train stop;touch 700 300;tap Action;tap Filter;touch 700 300;"
                + "tap Connect;touch 700 400;tap Connect");
        assertEquals(1, ((TrainStop) world.getOverlays().get(2)).getTrainSegments().size());
        press(board.getWorldView2().findActor(BlopTypePanel.class), ToolButton.class, 1);
        assertEquals(2, world.getOverlays().size());

        // A warning light (a detector tool's logic object, drawn above the roads) opens its panel,
        // is moved and deleted; so does a traffic direction marker. Logic tapped again closes its tool.
        // Filter picked again while it is the chosen action stays chosen.
        start.steps("tap Logic;tap Action;tap Build;tap Type;tap Warning light;touch 800 250;tap Action;tap Filter;"
                + "tap Action;tap Filter;touch 800 250");
        assertTrue(start.screen(), start.screen().contains("NodeSelectionPanel:  | Warning light"));
        OverlayBase lamp = world.getOverlays().get(2);
        Vector2 at = new Vector2(lamp);
        start.steps("drag 800 250 850 220");
        assertNotEquals(at, new Vector2(lamp));
        press(board.getWorldView2().findActor(NodeSelectionPanel.class), ToolButton.class, 1);
        assertEquals(2, world.getOverlays().size());
        start.steps("tap Logic;tap Action;tap Build;tap Type;tap Traffic direction;touch 900 250;tap Action;tap Filter;touch 900 250");
        assertTrue(start.screen(), start.screen().contains("NodeSelectionPanel:  | Traffic direction"));
        ToolItem logic = board.getWorldView2().findActor(LanePanel.class).getLogicButton();
        start.steps("tap Logic");
        assertTrue(logic.isActive());
        start.steps("tap Logic");
        assertFalse(logic.isActive());
    }

    @Test
    public void mapSettingsReachTheSavedMapWhichThePlayerOpensRenamesDescribesAutosavesAndDeletes() throws Exception {
        Start.server();
        start = Start.launch();
        assertTrue(start.screen(), start.waitFor("Rate"));
        // Autosave every minute (the least), then a new map named in its settings.
        start.steps("tap Settings;tapn 1 -;tapn 1 -;tapn 1 -;tapn 1 -;back;tap Build;tap New map");
        assertTrue(start.screen(), start.waitFor("Map settings"));
        start.steps("tap Map settings;tap Map name;type Ring road;tap Description;type Two roads;back");

        // Leaving unsaved asks first; No stays. Then save, save a copy and leave without a question.
        start.steps("tap Menu;tap Exit");
        assertTrue(start.screen(), start.screen().contains("Leave without saving the map?"));
        start.steps("tap No;tap Save;tap Save copy;tap Exit");
        assertTrue(start.screen(), start.waitFor("My maps"));
        assertTrue(start.screen(), start.screen().contains("MapList: Ring road | Edited "));
        assertEquals(2, start.screen().split("Ring road").length - 1);

        // Rename and describe one, open it: its settings hold the new name.
        start.steps("tapn 1 Ring road;tap Map name;type Roundabout;tap Description;type A note");
        assertTrue(start.screen(), start.screen().contains("MapMenu: A note |"));
        start.steps("back;tap Roundabout;tap Build");
        assertTrue(start.screen(), start.waitFor("Map settings"));
        board = ((GameView) start.stage()).getBoardContent();
        assertEquals("Roundabout", board.gameState.getMapSettings().getTitle());
        assertEquals("A note", board.gameState.getMapSettings().getNote());

        // A minute on, the editor saves by itself; leaving unsaved is then confirmed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertTrue(start.screen(), start.waitFor("Saving..."));
        start.steps("frames 90;tap Menu;tap Exit;tap Yes");
        assertTrue(start.screen(), start.waitFor("Roundabout_AUTO"));

        // Delete the other copy; No first keeps it.
        start.steps("tap Ring road;tap Delete;tap No;back;tap Ring road;tap Delete;tap Yes;frames 10");
        assertFalse(start.screen(), start.screen().contains("Ring road"));
        assertTrue(start.screen(), start.screen().contains("Roundabout"));
    }

    /** From the start, tutorials off (the setting outlives a test), a new map in the editor: its world. */
    private GameContext newMap() throws Exception {
        Start.server();
        start = Start.launch();
        assertTrue(start.screen(), start.waitFor("Rate"));
        Game.getInstance().setHintsEnabled(false);
        start.steps("tap Build;tap New map");
        assertTrue(start.screen(), start.waitFor("Map settings"));
        board = ((GameView) start.stage()).getBoardContent();
        return board.gameState;
    }

    /** The check button of the panel shown while a road is drawn. */
    private void pressTurnEditorOk() {
        press(board.getWorldView2().findActor(TurnEditor.class), IconButton.class, 1);
    }

    /** Touches the n-th (from 1) visible control of the type in the panel. */
    private void press(Group panel, Class<? extends Actor> type, int n) {
        start.touch(Start.find(panel, type, n));
        start.frames(3);
    }
}
