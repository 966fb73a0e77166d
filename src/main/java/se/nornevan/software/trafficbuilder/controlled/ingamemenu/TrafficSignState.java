/*
 * Runs a build step on a background executor while a cancel dialog blocks map input, then picks
 * the next state from the outcome. onEnter takes a Boolean message: true submits saveTask to call
 * callbacks.start(), false to call callbacks.restart(). update polls the AsyncResult each frame
 * and, once it is done, hides the dialog and routes on error, cancel and mode. The error and
 * cancelled flags are set by the task or the dialog and are read only after the result reports
 * done.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import se.nornevan.software.trafficbuilder.controlled.build.SimulationBuilder;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.game.ui.CancelDialog;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class TrafficSignState extends MapTouchController {

    private final SimulationBuilder callbacks;
    private final AsyncExecutor executor;

    /**
     * Non-null only while a submitted task has not been handled; update clears it so each result
     * is acted on once.
     */
    private AsyncResult<Void> task;
    private boolean saving;
    private CancelDialog progressDialog;
    private boolean cancelled;
    private Throwable error;

    private final AsyncTask<Void> saveTask = new AsyncTask<Void>() {

        @Override
        public Void call() throws Exception {
            try {
                if (saving) {
                    callbacks.start();
                } else {
                    callbacks.restart();
                }
            } catch (Throwable ex) {
                // The failure is stored instead of rethrown so update can report it on the render
                // thread.
                error = ex;
                ex.printStackTrace();
            }
            return null;
        }
    };

    private final CancelDialog.CancelListener cancelListener = new CancelDialog.CancelListener() {
        @Override
        public void onCancel() {
            // Keeps a second cancel tap in the same run from calling callbacks.cancel() again.
            if (!cancelled) {
                cancelled = true;
                callbacks.cancel();
            }
        }
    };

    public TrafficSignState(DebugScreen owner, GameContext ctx, AsyncExecutor executor, SimulationBuilder callbacks) {
        super(owner, ctx);
        this.executor = executor;
        this.callbacks = callbacks;
    }

    @Override
    public void onExit() {
        editor.setTouchEnabled(true);
    }

    @Override
    public void onEnter(Object message) {
        // A null message re-enters without starting work; each non-null entry resets error and
        // cancelled so an earlier run's outcome cannot carry over. Any non-Boolean message fails
        // at the cast.
        if (message != null) {
            error = null;
            saving = (Boolean)message;
            cancelled = false;
            if (progressDialog == null) {
                progressDialog = editor.getWorldView2().findActor(CancelDialog.class);
            }
            progressDialog.setListener(cancelListener);
            editor.getWorldView2().addWidget(progressDialog);
            // Cancel is offered only on the start path, and only that path hands the dialog a
            // progress source.
            progressDialog.setCancelVisible(saving);
            task = executor.submit(saveTask);
            // input stays blocked until the background task has finished
            editor.setTouchEnabled(false);
            if (saving) {
                progressDialog.setSource(callbacks.getProgress());
            }
        }
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (task != null && task.isDone()) {
            task = null;
            progressDialog.setListener(null);
            editor.getWorldView2().removeActor(progressDialog);
            // An error takes priority over cancel: it is reported first and then handled like a
            // cancelled save.
            if (error != null) {
                AccountManager.getInstance().reportError(error);
                finishSave();
            } else if (saving) {
                if (cancelled) {
                    finishSave();
                } else {
                    ((AbstractSimulationScreen) switchTo(game.getGameMode().getStateClass())).onStart();
                }
            } else {
                switchTo(LevelScreen.class);
            }
        }
    }

    /**
     * For an editable game after a start run it re-enters with false, so restart runs and saving
     * becomes false; a second failure then falls through to stopplaying instead of looping.
     */
    private void finishSave() {
        if (game.isEditable() && saving) {
            onExit();
            onEnter(false);
        } else {
            sendSignal("stopplaying");
        }
    }
}
