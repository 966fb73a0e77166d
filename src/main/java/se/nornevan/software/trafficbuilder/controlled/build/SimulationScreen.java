package se.nornevan.software.trafficbuilder.controlled.build;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.MenuFlowScreen;
import se.nornevan.software.trafficbuilder.controlled.input.PlayState;

/**
 * Loads the menu and play states on an executor thread and opens the requested screen once loading
 * is done.
 */
public class SimulationScreen extends GameState {

	/**
	 * Becomes true once the states have been loaded the first time.
	 */
	private boolean started = false;

	/**
	 * Loads the menu and play states in the background.
	 */
	private final AsyncTask<Void> buildTask = new AsyncTask<Void>() {

		@Override
		public Void call () {
			// Errors are printed and swallowed so the task always completes. update still sees it
			// as done and opens the next screen.
			try {
				resetStack();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

	};

	/**
	 * Load job for view loading
	 */
	private AsyncResult<Void> loadTask;

	/**
	 * Which screen should be created next
	 */
	private Class<? extends GameState> nextScreenClass;

	/**
	 * Next screen argument
	 */
	private String nextScreenArg;

	private final GameView assets;

	private final GameContext world;

	private final AsyncExecutor executor;

	/**
	 * Creates a new screen that loads its states in the background
	 * @param assets
	 * @param world
	 * @param executor
	 */
	public SimulationScreen (final GameView assets, final GameContext world,
		final AsyncExecutor executor) {
		super(world);
		this.assets = assets;
		this.world = world;
		this.executor = executor;
	}

	private void resetStack () {
		// Menu screen first
		registerState(new MenuFlowScreen(assets, this.world, this.executor));

		// Drive mode second
		registerState(new PlayState(assets, this.world, this.executor));
	}

	@Override
	protected void sendMessage (final String ref, final Object value) {
		super.sendMessage(ref, value);

		// super handles the message first. ref must not be null, because equals is called on it.
		if (ref.equals("reloadui")) {
			clearStates();
			assets.clearScreens();
			assets.resetScreens();
			showScreen(MenuFlowScreen.class, "settings");
		} else if (ref.equals("reloaduiwelcome")) {
			clearStates();
			assets.clearScreens();
			assets.resetScreens();
			showScreen(MenuFlowScreen.class, "welcome");
		}
	}

	@Override
	public void onEnter () {
	}

	@Override
	public void onExit (final Object args) {
		// Until the first load has finished, a full load is started. After that, the menu is only
		// shown when no state is active.
		if (!this.started) {
			showScreen(MenuFlowScreen.class, null);
		} else if (getCurrentState() == null) {
			showState(MenuFlowScreen.class);
		}
	}

	@Override
	public void update (final float delta) {
		super.update(delta);

		// Polled every frame. loadTask is set to null so the next screen opens exactly once per
		// load.
		if (this.loadTask != null && this.loadTask.isDone()) {
			this.started = true;
			this.loadTask = null;
			showWith(this.nextScreenClass, this.nextScreenArg);
		}
	}

	/**
	 * The same task instance is submitted each time. A second call before the first load finishes
	 * overwrites the target screen and replaces loadTask, so only the latest request opens.
	 */
	private void showScreen (
		final Class<? extends GameState> cls, final String arg) {
		clearStack();
		this.assets.showOverlay();
		this.nextScreenClass = cls;
		this.nextScreenArg = arg;
		this.loadTask = this.executor.submit(this.buildTask);
	}
}
