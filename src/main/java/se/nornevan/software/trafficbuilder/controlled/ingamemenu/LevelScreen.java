/*
 * Runs the map editing screen: the constructor registers the editing tools, and onEnter wires the
 * HUD panels' listeners, rebuilds the editable item list from major nodes, overlay markers and
 * path markers, and restores the zoom level and snap flag saved by the last onExit. onExit undoes
 * each of these steps and saves the view settings back into fields. Each frame the AutoSaver is
 * updated as well, and isDone holds the screen open while it is saving. pathBuilder is added to
 * the game's updatables only while the screen is active, and it writes its end point into the
 * settings through pathListener.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.connect.AutoSaver;
import se.nornevan.software.trafficbuilder.controlled.connect.ConnectionTool;
import se.nornevan.software.trafficbuilder.controlled.connect.DetectorPlacementTool;
import se.nornevan.software.trafficbuilder.controlled.connect.EffectEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ElementEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.GroupSelectTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ItemEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ListSelectTool;
import se.nornevan.software.trafficbuilder.controlled.connect.RoadConnectTool;
import se.nornevan.software.trafficbuilder.controlled.connect.SignalPlacementTool;
import se.nornevan.software.trafficbuilder.controlled.connect.SingleItemEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.TrackEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.TypeSelectTool;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.game.ui.ActionPanel;
import se.nornevan.software.trafficbuilder.game.ui.ControlPanel;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.game.ui.StepControls;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudScreen;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.model.path.PathBuilder;

public class LevelScreen extends MapTouchController {

    private final PathBuilder pathBuilder = new PathBuilder();
    /**
     * Built with the executor passed to the constructor; onEnter schedules an autosave and update
     * advances it every frame.
     */
    private final AutoSaver overlayPanel;
    /**
     * Holds the snap-to-grid flag captured in onExit and restored in onEnter.
     */
    private boolean wasPaused = false;
    /**
     * Viewport level captured in onExit, because onExit resets the level to 0.
     */
    private int savedZoom = 0;

    private HudScreen levelPanel;
    /**
     * Each lane-panel item works the same way: if it reports checked, the shown state is cleared,
     * otherwise the matching placement tool is shown.
     */
    private final LanePanel.Listener vehicleListener = new LanePanel.Listener() {
        @Override
        public void onVehicleSelected(ToolItem item) {
            if (item.isChecked()) {
                showState(null);
            } else {
                showRegistered(RoadConnectTool.class, null, false);
            }
        }

        @Override
        public void onLogicSelected(ToolItem item) {
            if (item.isChecked()) {
                showState(null);
            } else {
                showRegistered(DetectorPlacementTool.class, null, false);
            }

        }

        @Override
        public void onDecorationSelected(ToolItem item) {
            if (item.isChecked()) {
                showState(null);
            } else {
                showRegistered(SignalPlacementTool.class, null, false);
            }
        }
    };
    private final ControlPanel.ControlListener panListener = new ControlPanel.ControlListener() {
        @Override
        public void onMenu() {
            switchTo(HudState.class);
        }

        @Override
        public void onPlay() {
            switchTo(HelpState.class);
        }

        @Override
        public void onMapSettings() {
            switchTo(PedestrianState.class);
        }

        // Resets zoom to 1 and centres on the midpoint of the bounding box of the edit items, or
        // on 0,0 when there are none. Example: x_2 values from 10 to 50 with a view width of 100
        // give a centre x of -(10 + 20) + 50 = 20.
        @Override
        public void onRecenter() {
            editor.getWorldView().setZoom(1);
            if (game.getMarkers().isEmpty()) {
                editor.getWorldView().setPosition(0, 0);
            } else {
                Vector2 minX = null;
                Vector2 maxX = null;
                Vector2 minY = null;
                Vector2 maxY = null;

                for (int i = 0; i < game.getMarkers().size(); i++) {

                    Vector2 vertex = game.getMarkers().get(i);

                    // The first item seeds all four extremes, so each comparison after it has a
                    // non-null reference.
                    if (i == 0) {
                        minX = minY = maxX = maxY = vertex;
                    } else {
                        if (vertex.x < minX.x) {
                            minX = vertex;
                        }

                        if (vertex.x > maxX.x) {
                            maxX = vertex;
                        }

                        if (vertex.y < minY.y) {
                            minY = vertex;
                        }


                        if (vertex.y > maxY.y) {
                            maxY = vertex;
                        }
                    }
                }

                editor.getWorldView().setPosition(-(minX.x + (maxX.x - minX.x) / 2) + editor.getWorldView().getWidth() / 2f, -(minY.y + (maxY.y - minY.y) / 2) + editor.getWorldView().getHeight() / 2f);
                editor.clampView();
            }
        }
    };
    /**
     * Copies the path end point into the settings whenever the path changes, so the settings
     * always hold the current end.
     */
    private final PathBuilder.Listener pathListener = new PathBuilder.Listener() {
        @Override
        public void onPathChanged() {
            game.getMapSettings().setEndX(pathBuilder.getEndX());
            game.getMapSettings().setEndY(pathBuilder.getEndY());
        }
    };
    /**
     * Increase lowers the viewport level and decrease raises it.
     */
    private final StepControls.StepListener zoomListener = new StepControls.StepListener() {
        @Override
        public void onIncrease() {
            setZoomLevel(editor.getWorldView().getViewport().getCurrentLevel() - 1);
        }

        @Override
        public void onDecrease() {
            setZoomLevel(editor.getWorldView().getViewport().getCurrentLevel() + 1);
        }
    };
    private final ActionPanel.ActionListener speedListener = new ActionPanel.ActionListener() {
        @Override
        public void onStart() {
            // Each press changes the grid size by one VIEW_RADIUS step and refreshes the action
            // panel.
            editor.getWorldView().setGridSize(editor.getWorldView().getGridSize() + MapRenderer.VIEW_RADIUS);
            updateSpeedSlider();

        }

        @Override
        public void onStop() {
            // Shrinks only while the size is above one step, so the result stays above zero.
            if (editor.getWorldView().getGridSize() > MapRenderer.VIEW_RADIUS) {
                editor.getWorldView().setGridSize(editor.getWorldView().getGridSize() - MapRenderer.VIEW_RADIUS);
                updateSpeedSlider();
            }
        }

        @Override
        public void onReset() {
            editor.getWorldView().setSnapToGrid(!editor.getWorldView().isSnapToGrid());
            updateSpeedSlider();
        }
    };

    public LevelScreen(DebugScreen editor, GameContext game, AsyncExecutor executor) {
        super(editor, game);

        this.overlayPanel = new AutoSaver(editor, game, executor);

        registerState(new SignalPlacementTool(editor, game));
        registerState(new DetectorPlacementTool(editor, game));
        registerState(new RoadConnectTool(editor, game, executor));
        registerState(new ElementEditTool(editor, game));
        registerState(new EffectEditTool(editor, game, true));
        registerState(new TrackEditTool(editor, game));
        registerState(new TrackEditTool(editor, game));
        registerState(new SingleItemEditTool(editor, game));
        registerState(new GroupSelectTool(editor, game));
        registerState(new TypeSelectTool(editor, game));
        registerState(new ConnectionTool(editor, game));
        registerState(new ListSelectTool(editor, game));
        registerState(new ItemEditTool(editor, game, true));
    }

    /**
     * Instead of moving to the next state, the state stack is cleared.
     */
    @Override
    protected void advanceState(Object from) {
        clearStack();
    }

    @Override
    public void onEnter(Object from) {
        ((DebugScreen)this.editor).setNightMode(false);

        // A LevelEntry map is replaced by a fresh MapFile marked published, and an auto-saved
        // MapFile by its repository copy, so editing never writes to either original.
        if (game.getMapEntry() instanceof LevelEntry) {
            MapFile repo = IdGenerator.createMapFile();
            repo.markPublished();

            game.setMapEntry(repo);

        } else if ((game.getMapEntry() instanceof MapFile) && (((MapFile) game.getMapEntry()).isAuto())) {

            game.setMapEntry(MapRepository.getInstance().getAutoCopy((MapFile) game.getMapEntry()));

        }
        this.editor.getWorldView().setSketchMode(false);
        this.editor.getWorldView().setHighlight(false);
        this.editor.getWorldView().getViewport().setDefaultLevel(-5);

        // The HUD screen is looked up once and cached for later entries.
        if (levelPanel == null) {
            levelPanel = this.editor.getWorldView2().findActor(HudScreen.class);
        }

        levelPanel.getControlPanel().setListener(panListener);
        levelPanel.getLanePanel().setListener(vehicleListener);
        levelPanel.getStepControls().setListener(zoomListener);
        levelPanel.getActionPanel().setListener(speedListener);
        levelPanel.show();


        // The edit list is rebuilt from scratch. It holds major nodes, then overlay markers, then
        // path markers; every node is drawn hidden whether or not it is major.
        game.getMarkers().clear();

        for (int i = 0; i < game.getNodes().size(); i++) {
            if (game.getNodes().get(i).isMajorNode()) {
                game.getMarkers().add(game.getNodes().get(i));
            }
            game.getNodes().get(i).setDrawHidden(true);
        }

        pathBuilder.setup(game.getMapSettings().getStartX(), game.getMapSettings().getStartY());

        // Only updated while this screen is active; onExit removes it again.
        game.getUpdatables().add(pathBuilder);

        pathBuilder.setListener(pathListener);

        for (int i = 0; i < game.getOverlays().size(); i++) {
            Marker[] markers = game.getOverlays().get(i).getEditorPoints();
            for (int j = 0; j < markers.length; j++) {
                game.getMarkers().add(markers[j]);
            }
        }

        for (int i = 0; i < pathBuilder.getMarkers().length; i++) {
            game.getMarkers().add(pathBuilder.getMarkers()[i]);
        }

        this.editor.getWorldView().setUseFramebuffer(true);
        this.editor.getWorldView().setSnapToGrid(wasPaused);

        updateSpeedSlider();
        // The saved level is restored first, and setZoomLevel then syncs the step controls with
        // it.
        this.editor.getWorldView().getViewport().setCurrentLevel(savedZoom);

        setZoomLevel(this.editor.getWorldView().getViewport().getCurrentLevel());
        overlayPanel.scheduleAutoSave();
    }

    /**
     * Assumes onEnter has run, since it uses levelPanel, which only onEnter assigns.
     */
    @Override
    public void onExit() {
        // Captured before the level is reset to 0 at the end of this method.
        savedZoom = this.editor.getWorldView().getViewport().getCurrentLevel();

        ((DebugScreen)this.editor).setNightMode(true);
        this.editor.getWorldView().getViewport().setDefaultLevel(0);
        levelPanel.hide();
        levelPanel.getControlPanel().setListener(null);
        levelPanel.getLanePanel().setListener(null);
        levelPanel.getStepControls().setListener(null);
        levelPanel.getActionPanel().setListener(null);

        for (int i = 0; i < game.getNodes().size(); i++) {
            (game.getNodes().get(i)).setDrawHidden(false);
        }

        pathBuilder.setListener(null);

        game.getUpdatables().remove(pathBuilder);
        this.editor.getWorldView().setUseFramebuffer(false);

        // Captured before snapping is turned off, so the next onEnter can restore it.
        wasPaused = this.editor.getWorldView().isSnapToGrid();

        this.editor.getWorldView().setSnapToGrid(false);

        game.getMarkers().clear();

        this.editor.getWorldView().getViewport().setCurrentLevel(0);
    }

    @Override
    public boolean isDone() {
        // The screen cannot finish while an autosave is running.
        if (overlayPanel.isSaving()) {
            return false;
        }
        // With no current state, control moves to HudState. Otherwise the active state is cleared
        // and the game is reset. Every path returns false.
        if (getCurrentState() == null) {
            switchTo(HudState.class);
            return false;
        } else {
            activate((GameState) null, null, false);
        }

        game.reset();
        return false;
    }

    /**
     * Besides the level, the step controls get whether one more step is possible in each direction
     * within MAX_ZOOM_LEVEL and MIN_ZOOM_LEVEL.
     */
    private void setZoomLevel(int level) {
        editor.getWorldView().getViewport().setCurrentLevel(level);
        levelPanel.getStepControls().setCount(level, level < Game.MAX_ZOOM_LEVEL, level > Game.MIN_ZOOM_LEVEL);
    }

    private void updateSpeedSlider() {
        // Sends the current grid size and snap flag to the action panel, with both middle toggles
        // always true.
        levelPanel.getActionPanel().setToggles(editor.getWorldView().getGridSize(), true, true, editor.getWorldView().isSnapToGrid());
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Runs after the superclass update every frame, so the autosave advances even while a tool
        // is active.
        overlayPanel.update(deltaTime);
        for (int i = 0; i < game.getUpdatables().size(); i++) {
            game.getUpdatables().get(i).update(deltaTime);
        }
    }
}
