/*
 * Presents the game-over dialog over a simulation whose camera pan and zoom are turned off, while
 * vehicles keep updating with collision checks. On entry it records the current map and, when
 * HighscoreService reports highscores for it, fetches the server scores asynchronously. The
 * Retrofit callbacks post their work to the libGDX application thread and apply it only if the
 * shown map still has the id captured at request time. Dialog buttons map to stopplaying, restart,
 * or TrafficSignState with false.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.mapfile.HighscoreSubmitter;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.GameOverDialog;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class PauseState extends AbstractSimulationScreen {

    private GameOverDialog scoreSync;
    private MapEntry levelRef;
    /**
     * Map id captured when the fetch was issued; the callbacks compare it with the current
     * levelRef id to drop answers for another map.
     */
    private long requestId;

    public PauseState(DebugScreen screen, GameContext ctx) {
        super(screen, ctx);
    }

    @Override
    public void onEnter(Object message) {
        if (scoreSync == null) {
            scoreSync = editor.getWorldView2().findActor(GameOverDialog.class);
        }
        // Replaced on every entry; the callbacks read it later to check whether the answer still
        // applies.
        levelRef = game.getMapEntry();
        boolean showScore = HighscoreSubmitter.canUpload(levelRef);
        scoreSync.showResult(game, showScore);
        scoreSync.setListener(gameOverListener);
        editor.getWorldView2().addWidget(scoreSync);
        if (showScore) {
            requestId = HighscoreSubmitter.mapId(levelRef);
            HighscoreSubmitter.submit(game, scoreCallback);
        }
    }

    @Override
    public void onExit() {
        scoreSync.setListener(null);
        editor.getWorldView2().removeActor(scoreSync);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        updatePopups(dt);
    }

    @Override
    public void render(float dt) {
        super.render(dt);
        checkCollisions(dt);
    }

    @Override
    protected void panCamera(float dx, float dy, float x, float y) {

    }

    @Override
    protected boolean recordStartZoom(InputEvent event, float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoomByRatio(float ratio, float basicNoAdjust) {
        return false;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    private final GameOverDialog.GameOverListener gameOverListener = new GameOverDialog.GameOverListener() {
        @Override
        public void onExit() {
            PauseState.this.sendSignal("stopplaying");
        }

        @Override
        public void onPlayAgain() {
            PauseState.this.sendSignal("restart");
            requestExit();
        }

        @Override
        public void onBuild() {
            switchWith(TrafficSignState.class, false);
        }
    };

    private final Callback<MapScoreInfo> scoreCallback = new Callback<MapScoreInfo>() {

        @Override
        public void success(final MapScoreInfo data, Response response) {
            applyScores(data, response);
        }

        private void applyScores(final MapScoreInfo data, Response response) {
            // UI and map changes are posted to the application thread rather than run inside the
            // callback.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // ignore answers that belong to a map that is no longer shown
                    if (HighscoreSubmitter.mapId(levelRef) == requestId) {
                        // Only a non-empty top list is used, with its first entry taken as the
                        // leader. Stars are raised and never lowered: a leader score of 3 over a
                        // stored 2 gives 3, while 1 over 2 keeps 2.
                        if (data.getTop() != null && !data.getTop().isEmpty()) {
                            ServerHighscore leader = data.getTop().get(0);
                            levelRef.setStars(Math.max(leader.getScore(), levelRef.getStars()));
                        }
                        scoreSync.setScores(data);
                    }
                }
            });
        }

        @Override
        public void failure(RetrofitError error) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // After the same stale-map check, the dialog receives null scores on failure.
                    if (HighscoreSubmitter.mapId(levelRef) == requestId) {
                        scoreSync.setScores((MapScoreInfo)null);
                    }
                }
            });
        }
    };
}
