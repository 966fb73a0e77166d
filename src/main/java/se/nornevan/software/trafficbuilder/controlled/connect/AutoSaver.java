/*
 * Runs a timed background save of the current map and shows a fading indicator while it runs.
 * scheduleAutoSave sets a deadline from the auto-save interval, in minutes, when auto-save is on
 * and either no deadline is set or the map entry has changed. update, called each frame, starts
 * the save once the deadline passes, fades the indicator in, and removes it once the async task is
 * done and more than a second has gone by. stopSaving clears the deadline and sets it again, so
 * saves repeat at the interval for as long as auto-save stays on.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.CancelDialog;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;

public class AutoSaver {

	private final DebugScreen stage;
	private final GameContext context;
	private final AsyncExecutor scheduler;

	/**
	 * Seconds since the current save started, used only to keep the indicator up for more than one
	 * second.
	 */
	private float elapsed = 0;
	private float fadeTime = 0;
	private CancelDialog indicator;
	private MapEntry lastState = null;
	/**
	 * -1 means no save is pending; any other value is a wall-clock time in milliseconds.
	 */
	private long deadline = -1;
	private AsyncResult<Void> pendingSave;
	private boolean saving = false;

	private final AsyncTask<Void> saveTask = new AsyncTask<Void>() {
		@Override
		public Void call() throws Exception {
			try {
				// Exceptions are printed and swallowed, so the task still completes and isDone
				// turns true, which lets update remove the indicator.
				IdGenerator.saveWithCamera(stage, context, (MapFile) context.getMapEntry(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};

	public AutoSaver(DebugScreen stage, GameContext context, AsyncExecutor scheduler) {
		this.stage = stage;
		this.context = context;
		this.scheduler = scheduler;
	}

	public void scheduleAutoSave() {
		if (Game.getInstance().isAutoSave()) {
			// A MapEntry that is a different object restarts the countdown, but an armed deadline
			// for the same entry is kept, so calling this again does not push the save back.
			if (deadline == -1 || lastState != context.getMapEntry()) {
				lastState = context.getMapEntry();
				// Example: an interval of 5 sets the deadline 300000 ms from now.
				deadline = System.currentTimeMillis() + 60000L * Game.getInstance().getAutoSaveInterval();
			}
		} else {
			deadline = -1;
		}
	}
	
	private void startSaving() {
		saving = true;
		if (indicator == null) {
			// The indicator is looked up once and reused for every later save.
			indicator = stage.getWorldView2().findActor(CancelDialog.class);
		}
		elapsed = 0;
		fadeTime = 0;
		stage.getWorldView2().addWidget(indicator);
		indicator.setCancelVisible(false);
		// Starts fully transparent; update raises the alpha.
		indicator.setColor(0, 0, 0, 0);
		indicator.setMessage(Strings.get("autosaving_indicator"));
		// The save runs on the executor while update keeps polling pendingSave from the frame
		// loop.
		pendingSave = scheduler.submit(saveTask);		
	}
	
	private void stopSaving() {
		pendingSave = null;
		stage.getWorldView2().removeActor(indicator);
		saving = false;
		// Clearing the deadline before scheduleAutoSave forces a fresh full interval, even when
		// the map entry has not changed.
		deadline = -1;
		scheduleAutoSave();
	}

	public void update(float delta) {
		if (!saving) {
			if (deadline != -1 && (deadline < System.currentTimeMillis())) {
				startSaving();
			}			
		} else {
			// fade the indicator in over three seconds
			if (fadeTime < 3) {
				fadeTime += delta;
				if (fadeTime > 3) {
					fadeTime = 3;
				}
				// Alpha climbs to 0.8; for example, fadeTime 1.5 gives 0.8 × 0.5 = 0.4.
				indicator.setColor(0, 0, 0, 0.8f * (fadeTime / 3f));
			}
			
			elapsed += delta;				
			// The elapsed check keeps the indicator visible for more than a second even when the
			// save finishes at once.
			if (pendingSave != null && pendingSave.isDone() && elapsed > 1) {
				stopSaving();
			}			
		}
	}

	public boolean isSaving() {
		return saving;
	}

}
