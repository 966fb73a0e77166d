/*
 * Runs a timed scoring level: the HUD shows a score bar against the map's target score and a speed
 * toolbar, and the state switches to ScoreState once the timer reaches the time limit. Arrivals
 * and despawns add a share of the target score, while crashes add a fixed penalty. Each event
 * updates the score, refreshes the bar with the change and shows a popup. onEnter builds the HUD
 * and popup layer, onStart applies the speed and installs the tutorial overlay, and onExit
 * detaches everything.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.tutorial.ReachGoalTrafficTutorial;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.GameHud;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.world.effect.Effect;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;

public class MenuState extends BaseStage {
    private GameHud hudPanel;

    /**
     * Choosing id 0 while the speed is already 0 resumes at speed 1, so one button both pauses and
     * unpauses: from speed 2, id 0 gives 0, and id 0 again gives 1. Any other id becomes the speed
     * directly, and the toolbar is re-synced to the result.
     */
    private final ToolbarPanel.ToolbarListener toolbarListener = new ToolbarPanel.ToolbarListener() {
        @Override
        public void onSelected(int id) {
            if (gameSpeed == 0 && id == 0) {
                gameSpeed = 1;
            } else {
                gameSpeed = id;
            }
            hudPanel.getSpeedSelector().setSelected(gameSpeed);
        }
    };

    public MenuState(DebugScreen debugScreen, GameContext ctx) {
        super(debugScreen, ctx);
    }

    @Override
    protected void updateOverlay(float dt) {
        // Checked on every overlay update with >=, so a time limit of 0 ends the level on the
        // first update.
        if (game.getSimulationClock().getElapsed() >= game.getMapSettings().getTimeLimit()) {
            switchTo(ScoreState.class);
        }
    }

    @Override
    public void onEnter(Object overlay) {
        // Base setup runs first. The HUD and popup renderer are obtained once and reused on later
        // entries.
        super.onEnter(overlay);
        if (hudPanel == null) {
            hudPanel = editor.getWorldView2().findActor(GameHud.class);
        }
        hudPanel.getControlBar().updateButtons(game.isEditable(), false, false);
        hudPanel.activate();
        setButtonPanel(hudPanel.getControlBar());
        hudPanel.getScoreBar().setValues(game.getMapEntry().getTargetScore(), game.getScore().getTotal(), 0);
        hudPanel.getSpeedSelector().setListener(toolbarListener);

        if (mapRenderer == null) {
            mapRenderer = editor.getWorldView2().findActor(PopupLayouter.class);
        }
        editor.getWorldView2().addWidget(mapRenderer);
        // Links the popup renderer to the HUD as its popup layer; onExit clears this link.
        mapRenderer.setPopupLayer(hudPanel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the toolbar highlight with the current gameSpeed when play starts, before the
        // tutorial overlay is installed.
        hudPanel.getSpeedSelector().setSelected(gameSpeed);

        replaceOverlay(ReachGoalTrafficTutorial.class);
    }

    @Override
    public void onExit() {
        super.onExit();
        hudPanel.deactivate();
        hudPanel.getControlBar().setListener(null);
        editor.getWorldView2().removeActor(mapRenderer);
        mapRenderer.setPopupLayer(null);
        hudPanel.getSpeedSelector().setListener(null);
    }

    @Override
    protected void onVehicleDestroyed(Vehicle v) {
        // Only vehicles that have not crashed and have completed their route score; all others go
        // straight to the base handling.
        if (!v.isFinished() && v.getRoute().isComplete()) {
            // The reward is the ratio times the target, rounded. With a ratio of 0.05 and a target
            // of 400, the gain is 20 and the popup reads 5%.
            int gain = Math.round(Game.arrivalRewardRatio * game.getMapEntry().getTargetScore());
            String message = Math.abs(Math.round(Game.arrivalRewardRatio * 100)) + "%";
            game.getScore().addArrival(gain);
            hudPanel.getScoreBar().setValues(game.getMapEntry().getTargetScore(), game.getScore().getTotal(), gain);
            if (v != null) {
                showVehicleMessage(v, message, Effect.PERCENT, false);
            }
        }
        super.onVehicleDestroyed(v);
    }

    @Override
    protected void onVehicleMoved(Vehicle v, RoadElement node, RoadElement neighbor) {
        super.onVehicleMoved(v, node, neighbor);
        // Only collisions with a blocking node cost points. The label shows the penalty's size
        // without its sign.
        if (node.isBlocked()) {
            int penalty = Game.crashPenalty;
            String message = String.valueOf(Math.abs(penalty));
            game.getScore().addCrash(penalty);
            hudPanel.getScoreBar().setValues(game.getMapEntry().getTargetScore(), game.getScore().getTotal(), penalty);
            if (v != null) {
                showVehicleMessage(v, message, Effect.POINTS, true);
            }
        }
    }

    @Override
    protected void onEntityEvent(RoadNode roadNode, RoadSegmentState segmentState) {
        // Sets the segment's blocked time to 18.0 before scoring. The despawn share is computed
        // like the arrival reward, and the popup appears at the node's position.
        segmentState.setBlockedTime(18.0f);
        int retic = Math.round(Game.despawnRatio * game.getMapEntry().getTargetScore());
        String text = Math.abs(Math.round(Game.despawnRatio * 100)) + "%";
        game.getScore().addDespawn(retic);
        hudPanel.getScoreBar().setValues(game.getMapEntry().getTargetScore(), game.getScore().getTotal(), retic);
        showTextPopup(roadNode.x, roadNode.y, text, Effect.PERCENT, false);
        super.onEntityEvent(roadNode, segmentState);
    }

    @Override
    protected void onVehicleHidden(Vehicle vehicle) {
        // Scored the same way as a cleared segment, but the popup follows the vehicle and the
        // vehicle's removal is delayed by 18.0.
        vehicle.setWaitTime(18.0f);
        int retic = Math.round(Game.despawnRatio * game.getMapEntry().getTargetScore());
        String text = Math.abs(Math.round(Game.despawnRatio * 100)) + "%";
        game.getScore().addDespawn(retic);
        hudPanel.getScoreBar().setValues(game.getMapEntry().getTargetScore(), game.getScore().getTotal(), retic);
        showVehicleMessage(vehicle, text, Effect.PERCENT, false);
        super.onVehicleHidden(vehicle);
    }

}
