/*
 * Shows the end-of-level panel with the game's result and maps its buttons to the next step: load
 * the following map, restart, stop playing, or enter TrafficSignState with false. isDone reports
 * true only after the next-map button has started loading the next level.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.connect.LevelLoadController;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.EndGamePanel;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class ScoreState extends GameState {

    private final DebugScreen debugScreen;
    private EndGamePanel endGamePanel;
    /**
     * Reset on every entry and set only by the next-map button, so the state finishes only on that
     * path.
     */
    private boolean finished;

    private final EndGamePanel.EndGameListener listener = new EndGamePanel.EndGameListener() {
        @Override
        public void onNextMap() {
            finished = true;
            // The next map becomes current before LevelLoadController receives it together with
            // the game mode.
            MapEntry nextLevel = game.getMapEntry().getNext();
            game.setMapEntry(nextLevel);
            switchWith(LevelLoadController.class, new Object[] { nextLevel, game.getGameMode() });
        }

        @Override
        public void onPlayAgain() {
            // Sends the restart signal and then asks to leave, so the panel does not stay up over
            // the restarted run.
            ScoreState.this.sendSignal("restart");
            requestExit();
        }

        @Override
        public void onExit() {
            ScoreState.this.sendSignal("stopplaying");
        }

        @Override
        public void onBuild() {
            // false selects the restart path in TrafficSignState.
            switchWith(TrafficSignState.class, false);
        }
    };

    public ScoreState(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onEnter(Object data) {
        finished = false;
        if (endGamePanel == null) {
            endGamePanel = debugScreen.getWorldView2().findActor(EndGamePanel.class);
        }
        endGamePanel.showResult(game);
        endGamePanel.setListener(listener);
        debugScreen.getWorldView2().addWidget(endGamePanel);
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void onExit() {
        endGamePanel.setListener(null);
        debugScreen.getWorldView2().removeActor(endGamePanel);
    }
}
