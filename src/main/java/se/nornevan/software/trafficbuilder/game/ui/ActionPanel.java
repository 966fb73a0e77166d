package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.b.d;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Stop, reset and start controls that forward clicks to ActionListener. Nothing happens while no
 * listener is set.
 */
public class ActionPanel extends BaseScreen {
	
	private final LabeledCheckBox stopButton;
	private final LabeledCheckBox startButton;
	private final LabeledCheckBox resetButton;
	private ActionPanel.ActionListener listener;
	
	public ActionPanel() {
		f(false);
		d(80f);
		
		stopButton = new LabeledCheckBox(Assets.getInstance().stopIcon, null);
		stopButton.c(50f, 25f);
		stopButton.a(new d() {
			@Override
			public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
				if (listener != null) {
					// onStop fires only when stopButton.V() is true at the click.
					if (stopButton.V()) {
						listener.onStop();
					}
				}
			}
		});

		startButton = new LabeledCheckBox(Assets.getInstance().startIcon, null);
		startButton.c(50f, 25f);
		startButton.a(new d() {
			@Override
			public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
				if (listener != null) {
					// onStart fires only when startButton.V() is true at the click.
					if (startButton.V()) {
						listener.onStart();
					}
				}
			}
		});
		
		resetButton = createCheckBox(Assets.getInstance().resetIcon, null);
		resetButton.e(50f);
		resetButton.a(new d() {
			@Override
			public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
				if (listener != null) {
					// Reset fires on every click, with no state check.
					listener.onReset();
				}
			}
		});

		// Display order is stop, reset, start.
		addRow(stopButton, resetButton, startButton);
		
		W();
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the state of the three controls from outside, for example to match the simulation.
	 */
	public void setToggles(float dt, boolean stopButton, boolean startButton, boolean resetButton) {
		this.startButton.g(startButton);
		this.stopButton.g(stopButton);
		this.resetButton.e(resetButton);
	}

	public interface ActionListener {
		
		void onStart();
		
		void onStop();
		
		void onReset();
		
	}

}
