/*
 * The libGDX ApplicationListener that AndroidLauncher hands to initializeForView. create builds the
 * game: settings, the app's services, the world, the GameView stage and the root state, which then
 * loads the menus. The activity's calls (back key, banner change) are posted to the render thread.
 * pause, resume and dispose come from both the activity and libGDX; a repeated pause or dispose
 * does nothing.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.async.AsyncExecutor;

import se.nornevan.software.trafficbuilder.controlled.build.SimulationScreen;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHost;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHostRegistry;
import se.nornevan.software.trafficbuilder.core.state.StateManager;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;

public class AdController implements ApplicationListener {

    private final AppHost host;

    private AppServices services;
    private GameView gameView;
    /** Runs the root state's background loads (menus and play states). */
    private AsyncExecutor executor;
    private SimulationScreen root;

    private boolean paused;
    /** Read by the runnables posted from the activity's thread. */
    private volatile boolean disposed;

    /**
     * The back key, from GameView.requestClose: the state tree answers whether it may be closed,
     * and once the root accepts (the main menu's second back press) the app ends.
     */
    private final GameView.CloseListener closeListener = new GameView.CloseListener() {
        @Override
        public void onClose() {
            if (root.onDismiss()) {
                Gdx.app.exit();
            }
        }
    };

    public AdController(AppHost host) {
        this.host = host;
    }

    @Override
    public void create() {
        // The launcher registers its host too; doing it here first lets any starter that only
        // builds this listener reach the platform from the first screen on.
        AppHostRegistry.getInstance().register(host);

        // Settings first, read once from the preferences; the screens read the UI scale from them.
        Game.getInstance();
        services = AppServices.getInstance();

        GameContext context = new GameContext();
        gameView = new GameView(context);
        executor = new AsyncExecutor(1);
        root = new SimulationScreen(gameView, context, executor);
        StateManager.getInstance().setRoot(root);

        gameView.setCloseListener(closeListener);
        Gdx.input.setInputProcessor(gameView);

        // The root has no parent to activate it: becoming current shows the loading screen and
        // starts loading the menus.
        root.onExit(null);
    }

    @Override
    public void resize(int width, int height) {
        gameView.resize(width, height);
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();

        root.update(delta);

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        gameView.act(delta);
        root.render(delta);
        gameView.draw();
    }

    /**
     * Saves the player's settings, once per pause.
     */
    @Override
    public synchronized void pause() {
        if (paused || disposed) {
            return;
        }
        paused = true;
        Game.getInstance().saveSettings();
    }

    @Override
    public synchronized void resume() {
        paused = false;
    }

    @Override
    public synchronized void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (executor != null) {
            executor.dispose();
        }
        if (gameView != null) {
            gameView.dispose();
        }
        if (services != null) {
            services.dispose();
        }
    }

    /**
     * The banner was shown or hidden: the view takes the new banner height on the next frame.
     */
    public void notifyStateChanged() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (gameView != null && !disposed) {
                    gameView.updateLayout();
                }
            }
        });
    }

    /**
     * Android's back key, from the activity's thread; handled on the render thread like the
     * desktop's back key (left arrow) in GameView.
     */
    public void handleBackPress() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (gameView != null && !disposed) {
                    gameView.requestClose();
                }
            }
        });
    }
}
