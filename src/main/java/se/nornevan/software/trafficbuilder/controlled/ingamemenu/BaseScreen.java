/*
 * Runs the traffic simulation screen: a fixed set of tool states is registered at construction,
 * and every frame either steps the world at the current gameSpeed or, when gameSpeed is 0, updates
 * only the active tool state. Each world step spawns vehicles at road nodes, then updates effects,
 * popups, the spawner, events and the overlay, and finally checks collisions. Touch input is
 * offered in priority order to off-edge popups, selected vehicles, the LightPlacementTool held in
 * toolbar, and then unselected vehicles. MainMenu buttons reach this screen through panelListener,
 * which setButtonPanel attaches and onExit detaches.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.connect.DragController;
import se.nornevan.software.trafficbuilder.controlled.connect.LaneSelectTool;
import se.nornevan.software.trafficbuilder.controlled.connect.LightPlacementTool;
import se.nornevan.software.trafficbuilder.controlled.connect.ToggleModeController;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.game.ui.MainMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudMenu;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.menu.editor.ShadowPopup;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;

public abstract class BaseScreen extends AbstractSimulationScreen
{
    /**
     * World speed multiplier read by update and updateVehicles: 0 runs only the active tool state,
     * 1 runs one step per frame, and higher values fast-forward; onStart resets it to 1.
     */
    protected int gameSpeed;

    /**
     * Scratch list refilled on every selectItemAt call, so it holds only the vehicles flagged
     * selected at that moment.
     */
    private final List<Vehicle> selectedItems = new ArrayList<Vehicle>();

    /**
     * Kept as a field as well as registered, because panning, dragging and touch routing consult
     * its selection and hit tests directly.
     */
    private final LightPlacementTool toolbar;

    /**
     * Given to every vehicle this screen releases or spawns, so moves are forwarded to the
     * overridable onVehicleMoved hook.
     */
    private final Vehicle.TrafficItemListener itemListener = new Vehicle.TrafficItemListener () {
        @Override
        public void onTransition(Vehicle item, RoadElement previous, RoadElement destination) {
            BaseScreen.this.onVehicleMoved(item, previous, destination);
        }
    };
    private static final Vector2 tmpVector = new Vector2();
    /**
     * Whether the sound pitch follows the game speed while the simulation runs faster than normal.
     */
    private static final boolean ENABLE_STATS = true;
    private MainMenu buttonPanel;
    /**
     * Each toggle button works the same way: if the button reports checked, activate is called
     * with a null state, otherwise the matching registered tool is shown and bound to that button.
     */
    private final MainMenu.MainMenuListener panelListener = new MainMenu.MainMenuListener() {
        @Override
        public void onMenu()
        {
            switchTo(ExitState.class);
        }

        @Override
        public void onBuild()
        {
            switchWith(TrafficSignState.class, Boolean.FALSE);
        }

        @Override
        public void onTrafficLight()
        {
            if (buttonPanel.getTrafficLightButton().isChecked()) {
                activate((GameState)null, null, false);
            } else {
                showRegistered(LightPlacementTool.class, buttonPanel.getTrafficLightButton(), false);
            }
        }

        @Override
        public void onStop()
        {
            if (buttonPanel.getStopButton().isChecked()) {
                activate((GameState)null, null, false);
            } else {
                showRegistered(ToggleModeController.class, buttonPanel.getStopButton(), false);
            }
        }

        @Override
        public void onInfo()
        {
            if (buttonPanel.getInfoButton().isChecked()) {
                activate((GameState)null, null, false);
            } else {
                showRegistered(DragController.class, buttonPanel.getInfoButton(), false);
            }
        }

        @Override
        public void onTrafficScale()
        {
            onRetry();
        }

        @Override
        public void onPriority()
        {
            if (buttonPanel.getPriorityButton().isChecked()) {
                activate((GameState)null, null, false);
            } else {
                showRegistered(LaneSelectTool.class, buttonPanel.getPriorityButton(), false);
            }
        }
    };

    /**
     * Registers the four tool states that the panel buttons can later show through showRegistered.
     */
    public BaseScreen(MapViewport editor, GameContext game)
    {
        super(editor, game);

        registerState(new ToggleModeController(editor, game));
        toolbar = new LightPlacementTool(editor, game);
        registerState(toolbar);
        registerState(new DragController(editor, game));
        registerState(new LaneSelectTool(editor, game));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Every run starts at normal speed, even if the previous run was paused or fast-forwarded.
        gameSpeed = 1;

        // The world is fitted to the view only before the game has started, so a running game
        // keeps its camera.
        if (!game.isStarted()) {
            this.editor.fitWorld(false);
        }

        // Spawn rates are reset on every node, so spawning restarts from a known state at each
        // run.
        for (int i = 0; i < game.getRoadNodes().size(); i++) {
            game.getRoadNodes().get(i).resetSpawnRates();
        }
    }

    @Override
    public void onEnter(Object from)
    {
        this.editor.setAutoFit(true);
        this.editor.clampView();
    }

    @Override
    public void onExit()
    {
        // After this, panel callbacks stop reaching the screen; onEnter does not reattach them, so
        // setButtonPanel must be called again.
        if (buttonPanel != null) {
            buttonPanel.setListener(null);
            if (buttonPanel.getParent() instanceof HudMenu) {
                editor.getWorldView2().removeActor((HudMenu) buttonPanel.getParent());
            }
        }

        this.editor.setAutoFit(false);
    }

    /**
     * Accepts null, which leaves the panel unset without attaching a listener.
     */
    protected void setButtonPanel(MainMenu settings)
    {
        this.buttonPanel = settings;
        if (buttonPanel != null) {
            buttonPanel.setListener(panelListener);
            // The control bar sits in the play mode's HUD, which is shown while this screen runs.
            if (buttonPanel.getParent() instanceof HudMenu) {
                editor.getWorldView2().addWidget((HudMenu) buttonPanel.getParent());
            }
        }
    }

    @Override
    public final void update(float deltaTime)
    {
        // With gameSpeed 1 the late vehicle update runs from updateVehicles; at higher speeds it
        // runs here after each world step, and updateVehicles then only refreshes the HUD.
        if (gameSpeed != 0) {
            if (gameSpeed == 1) {
                updateWorld(deltaTime);

            } else {

                // Fast-forward: several world steps per frame with a stretched time step
                deltaTime += (gameSpeed - 1) * deltaTime * 0.2f;

                // The loop makes 3 × gameSpeed world steps per frame. Example: gameSpeed 3
                // stretches a delta of 0.016 to 0.016 + 2 × 0.016 × 0.2 = 0.0224 and runs 9 steps.
                for (int i = 0; i < gameSpeed; i++) {
                    updateWorld(deltaTime);
                    updateLate(deltaTime);

                    updateWorld(deltaTime);
                    updateLate(deltaTime);

                    updateWorld(deltaTime);
                    updateLate(deltaTime);
                }

            }


            if (ENABLE_STATS) {
                // The pitch follows the speed: gameSpeed 1 gives 1, gameSpeed 3 gives 2.
                SoundSettings.getInstance().setPitch(1 + (gameSpeed - 1) / 2f);
            }

        } else {
            // When paused, no world step runs, but the active tool state still gets its update.
            if (getCurrentState() != null) {
                getCurrentState().update(deltaTime);
            }
        }
    }

    /**
     * One simulation step. Collisions are checked last, after vehicles, signals and the overlay
     * have all moved.
     */
    private void updateWorld(float deltaTime)
    {
        super.update(deltaTime);

        updateTrafficItems(deltaTime);
        updateEffects(deltaTime);
        updatePopups(deltaTime);
        game.getVehicleSpawner().update(deltaTime);
        game.updateEvents(deltaTime);
        updateOverlay(deltaTime);

        checkCollisions(deltaTime);
    }

    protected void updateOverlay(float deltaTime)
    {

    }

    /**
     * For each node, pollSpawn is called on every step, even when a queued vehicle is released
     * instead. A queued vehicle from nextVehicleFor takes priority unless the node is blocked.
     * Otherwise a polled kind triggers a spawn and clears the node's spawn-all flag.
     */
    protected void updateTrafficItems(float deltaTime)
    {
        for (int i = 0; i < game.getRoadNodes().size(); i++) {

            RoadNode node = game.getRoadNodes().get(i);
            VehicleClass.VehicleKind type = node.pollSpawn(deltaTime);

            Vehicle item;
            if (node.isBlocked() || (item = game.nextVehicleFor(node)) == null) {
                if (type != null) {
                    spawnForType(type, node);
                    node.setSpawnAll(false);
                }
            } else {
                game.addVehicle(item);
                item.setListener(itemListener);
                item.enterRoute();
            }
        }
    }

    /**
     * Service vehicles are resolved into a concrete kind first; every other kind is spawned as
     * itself.
     */
    protected void spawnForType(VehicleClass.VehicleKind type, RoadNode node)
    {
        if (type == VehicleClass.VehicleKind.SERVICE_VEHICLES) {
            resolveMarkerType(node);
        } else {
            trySpawn(type, type, node);
        }
    }

    /**
     * type is the kind that gets built, and requiredType is the kind that the segment and route
     * finder must accept. Nothing is spawned if the segment disallows requiredType or no route is
     * found.
     */
    private void trySpawn(VehicleClass.VehicleKind type, VehicleClass.VehicleKind requiredType, RoadNode node)
    {
        if (!node.getSegment().isLaneEnabled(requiredType)) {
            return;
        }

        Track invalidRoutes = findSpawnRoute(requiredType, node);

        if (invalidRoutes != null) {
            spawnItem(type, invalidRoutes);
        }
    }

    /**
     * A null result from the factory is ignored, so no vehicle is added.
     */
    protected void spawnItem(VehicleClass.VehicleKind type, Track track)
    {
        Vehicle item = game.getVehicleSpawner().spawn(type, track);
        if (item != null) {
            item.setListener(itemListener);
            game.addVehicle(item);
            item.enterRoute();
        }
    }

    /**
     * Splits evenly between taxi and emergency, then checks the configured chance. Example: a taxi
     * chance of 0.2 gives a taxi on 0.5 × 0.2 = 10% of service polls.
     */
    private void resolveMarkerType(RoadNode node)
    {
        float chance = Units.random();

        if (chance < 0.5f) {
            if (Units.random() < game.getMapSettings().getVehicleProbability()) {
                trySpawn(VehicleClass.VehicleKind.TAXI, VehicleClass.VehicleKind.SERVICE_VEHICLES, node);
            }
        } else {
            if (Units.random() < game.getMapSettings().getEmergencyProbability()) {
                trySpawn(VehicleClass.VehicleKind.EMERGENCY_VEHICLE, VehicleClass.VehicleKind.NORMAL_TRAFFIC, node);
            }
        }
    }

    private Track findSpawnRoute(VehicleClass.VehicleKind type, RoadNode node)
    {
        return game.getRoadNetwork().findCursor(type, node);
    }

    /**
     * At speeds other than 0 and 1, vehicles were already updated inside update, so only the HUD
     * runs here.
     */
    @Override
    public final void render(float deltaTime)
    {
        if (gameSpeed == 1) {
            updateLate(deltaTime);
        } else if (gameSpeed == 0) {
            updateVisibleVehicles();
        }
        updateHud(deltaTime);
    }

    /**
     * Called once per frame at speed 1, and after every world step when fast-forwarding.
     */
    private void updateLate(float deltaTime)
    {
        super.render(deltaTime);
        updateAfterSpawn(deltaTime);
    }

    protected void updateHud(float deltaTime)
    {

    }

    protected void updateAfterSpawn(float deltaTime)
    {

    }

    /**
     * While the toolbar has a selection, pan gestures go to the tool instead of moving the camera.
     */
    @Override
    public void onZoom(float startX, float startY, float deltaX, float deltaY)
    {
        if (toolbar.hasSelection()) {
            toolbar.panCamera(startX, startY, deltaX, deltaY);
        } else {
            panCamera(startX, startY, deltaX, deltaY);
        }
    }

    @Override
    public boolean startDrag(float screenX, float screenY)
    {
        // A drag is refused while the toolbar has a selection, so the pan goes to the tool.
        if (!toolbar.hasSelection()) {
            return super.startDrag(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean onTapAt(float screenX, float screenY)
    {
        // Short-circuit order decides priority: the first handler that returns true consumes the
        // touch.
        return getVisibilityAt(screenX, screenY) || selectItemAt(screenX, screenY, true) || handlePanelTouch(screenX, screenY) || selectIdleItem(screenX, screenY);
    }

    /**
     * Only popups whose anchor projects within 50 px of the editor edge count. A touch within 24 ×
     * scale of such a popup recentres the view on its anchor. Popups are checked from last to
     * first.
     */
    private boolean getVisibilityAt(float screenX, float screenY)
    {
        float tolerance = 24 * Game.getInstance().getUiScale();
        float position_x = screenX / Game.getInstance().getUiScale();
        float position_y = screenY / Game.getInstance().getUiScale();

        for (int i = game.getShadowPopups().size() - 1; i >= 0; i--) {

            ShadowPopup popup = game.getShadowPopups().get(i);

            float x;
            float y;

            x = editor.getProjection().toScreenX(popup.getAnchorX(), popup.getAnchorY());
            y = editor.getProjection().toScreenY(popup.getAnchorX(), popup.getAnchorY());

            if (x < 50 || y < 50 || x > editor.getWidth() - 50 || y > editor.getHeight() - 50) {

                if (tmpVector.set(popup.getX(), popup.getY()).dst(position_x, position_y) < tolerance) {

                    editor.getWorldView().moveBy(editor.getWidth() / 2f - x, editor.getHeight() / 2f - y);
                    editor.clampView();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only vehicles already flagged selected are searched, within 50 world units of the touch.
     * fast toggles the hit vehicle; onTouchUp passes false to detect the hit without changing it.
     */
    private boolean selectItemAt(float screenX, float screenY, boolean fast)
    {
        float position_x = editor.getProjection().screenToWorldX(screenX, screenY);
        float position_y = editor.getProjection().screenToWorldY(screenX, screenY);

        selectedItems.clear();

        for (int i = 0; i < game.getVehicles().size(); i++) {
            if (game.getVehicles().get(i).isSelected()) {
                selectedItems.add(game.getVehicles().get(i));
            }
        }

        Vehicle item = findNearestRoad(position_x, position_y, selectedItems, 50.0f);

        if (item != null) {
            if (fast) {
                item.toggleSelected();
            }
            return true;
        }

        return false;
    }

    private boolean handlePanelTouch(float screenX, float screenY)
    {
        return toolbar.hasItemAt(screenX, screenY);
    }

    /**
     * Selects the vehicle nearest the touch within 50 units, but only if it is not already
     * selected; touching a selected one returns false.
     */
    private boolean selectIdleItem(float screenX, float screenY)
    {
        float position_x = editor.getProjection().screenToWorldX(screenX, screenY);
        float position_y = editor.getProjection().screenToWorldY(screenX, screenY);

        Vehicle item = findNearestRoad(position_x, position_y, game.getVehicles(), 50.0f);

        if (item != null && !item.isSelected()) {
            item.select();
            return true;
        }

        return false;
    }

    protected void onVehicleMoved(Vehicle SimulationItem, RoadElement destination, RoadElement previous)
    {

    }

    /**
     * A touch on a selected vehicle is consumed. Otherwise the toolbar may pick, but only when
     * exactly one index is counted by countPressedKeys.
     */
    @Override
    public boolean onTouchUp(InputEvent event, float screenX, float screenY, int pointer, int button)
    {
        if (selectItemAt(screenX, screenY, false)) {
            return true;
        } else {
            if (countPressedKeys() == 1) {
                if (toolbar.tryPick(screenX, screenY, pointer, button)) {
                    return true;
                }
            }
        }

        return super.onTouchUp(event, screenX, screenY, pointer, button);
    }

    @Override
    public void onTap(InputEvent event, float x, float y, int count)
    {
        // Toolbar dragging only happens with a single count; the superclass always gets the tap.
        if (countPressedKeys() == 1) {
            toolbar.dragTo(x, y, count);
        }
        super.onTap(event, x, y, count);
    }

    @Override
    public void onTouchDragged(InputEvent event, float screenX, float screenY, int pointer, int button)
    {
        // The hover is cleared before the superclass handles the drag, on every drag event.
        toolbar.clearHover(screenX, screenY, pointer, button);
        super.onTouchDragged(event, screenX, screenY, pointer, button);
    }


    /**
     * Counts the indices 0 to 4 for which f_2.d.a returns true.
     */
    private int countPressedKeys()
    {
        int counter = 0;

        for (int i = 0; i < 5; i++) {
            if (Gdx.input.isTouched(i)) {
                counter++;
            }
        }

        return counter;
    }

    @Override
    public boolean isDone()
    {
        // Returns false on every path. When there is no current state or it is done, the screen
        // switches to ExitState itself.
        if (getCurrentState() == null || getCurrentState().isDone()) {
            switchTo(ExitState.class);
            return false;

        } else {
            return false;
        }
    }

    protected void onRetry()
    {

    }
}
