/*
 * Loads a chosen level on an executor thread while the map ignores touches, then moves on to
 * TrafficSignState. onExit takes the level and optional game mode from its argument, resets the
 * volatile flags and submits loadTask; the task writes those flags and update reads them on the
 * render thread. onEnter turns touch back on and restores the CancelDialog that onExit removed
 * before loading. isDone is true when no level was given or loading finished.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.TrafficSignState;
import se.nornevan.software.trafficbuilder.game.ui.CancelDialog;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class LevelLoadController extends MapTouchController {

    /**
     * Starts true, so before any load isDone and update behave as if a load had completed.
     */
    private volatile boolean loaded = true;
    /**
     * Once a failure is recorded, update never switches state until the next onExit clears it.
     */
    private volatile Throwable loadError;
    private MapEntry level;
    private GameMode settings;

    public LevelLoadController( DebugScreen parent,
                                GameContext game,
                                AsyncExecutor onLoaded ) {
        super(parent, game);
        this.onLoaded = onLoaded;
    }

    private final AsyncExecutor onLoaded;
    // Runs on the executor's thread; errors are kept for update()
    private final AsyncTask<Void> loadTask = new AsyncTask<Void>() {
        @Override
        public Void call() {
            try {
                // loaded is set only after both the entry and the mode are applied, so a failure
                // in either leaves it false.
                IdGenerator.loadEntry(game, level);
                game.setMode(settings);
                loaded = true;
            } catch( Throwable error ) {
                loadError = error;
            }
            return null;
        }
    };

    @Override
    public void onExit(Object arg) {
        // Both flags are reset before the task is submitted, so update cannot see a result left
        // over from an earlier load.
        loaded = false;
        loadError = null;

        editor.setTouchable(Touchable.disabled);

        // A null argument leaves level unchanged, so isDone still reflects the previous level.
        if( arg == null ) {
            showState(null);
        }
        else {
            // The argument is either a bare MapEntry, which leaves settings null, or an array
            // with the level at index 0 and the settings at index 1.
            if( arg instanceof MapEntry ) {
                level = (MapEntry)arg;
                settings = null;
            }
            else {
                // Any other argument type throws ClassCastException here.
                Object[] args = (Object[])arg;

                level = (MapEntry)args[0];
                settings = (GameMode)args[1];
            }

            // With a null level nothing is submitted; loaded stays false, but isDone is still true
            // because level is null.
            if( level != null ) {
                editor.getWorldView2().removeActorOfType(CancelDialog.class);
                onLoaded.submit(loadTask);
            }
        }
    }

    @Override
    public void onEnter() {
        editor.setTouchable(Touchable.enabled);
        editor.getWorldView2().addActorOfType(CancelDialog.class);
    }

    @Override
    public void update(float deltaSeconds) {
        super.update(deltaSeconds);

        if( loadError == null ) {
            if( loaded ) {
                // Only a finished load with no recorded error leads on to TrafficSignState.
                switchWith(TrafficSignState.class, true);
            }
        }
    }

    @Override
    public boolean isDone() {
        return level == null || loaded;
    }
}
