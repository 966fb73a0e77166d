/*
 * Shows a row of stop, reset and start buttons and forwards their clicks to one ActionListener,
 * which the owner sets with setListener. The owner controls the buttons' state through setToggles.
 * The stop and start click handlers check that enabled state before calling the listener, so a
 * click on a disabled button does nothing.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ActionPanel extends BaseScreen {
	
	private final LabeledCheckBox stopButton;
	private final LabeledCheckBox startButton;
	private final LabeledCheckBox resetButton;
	/**
	 * Null until setListener is called, and every click handler checks it, so clicks before then
	 * are ignored.
	 */
	private ActionPanel.ActionListener listener;
	
	public ActionPanel() {
		setClip(false);
		setWidth(80f);
		
		stopButton = new LabeledCheckBox(Assets.getInstance().stopIcon, null);
		stopButton.setSize(50f, 25f);
		stopButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					// A click on the stop button while setToggles has it disabled stops here and
					// never reaches onStop.
					if (stopButton.isEnabled()) {
						listener.onStop();
					}
				}
			}
		});

		startButton = new LabeledCheckBox(Assets.getInstance().startIcon, null);
		startButton.setSize(50f, 25f);
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					if (startButton.isEnabled()) {
						listener.onStart();
					}
				}
			}
		});
		
		// Unlike stop and start, this button is built through createLabelItem and only given a
		// height. Its handler checks no enabled state, so reset fires whenever a listener is set.
		resetButton = createLabelItem(Assets.getInstance().resetIcon, null);
		resetButton.setHeight(50f);
		resetButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onReset();
				}
			}
		});

		// The buttons sit left to right as stop, reset, start.
		addFlowRow(stopButton, resetButton, startButton);
		
		refreshLayout();
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The start and stop flags become enabled states, while the reset flag sets the reset button's
	 * checked state instead.
	 */
	public void setToggles(float dt, boolean stopButton, boolean startButton, boolean resetButton) {
		this.startButton.setEnabled(startButton);
		this.stopButton.setEnabled(stopButton);
		this.resetButton.setChecked(resetButton);
	}

	public interface ActionListener {
		
		void onStart();
		
		void onStop();
		
		void onReset();
		
	}

}
