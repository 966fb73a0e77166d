/*
 * Panel for simulator play. Its buildButtons adds one centred play button, placed by the MapPanel
 * constructor between the owner buttons and the version rows. Each click calls onPlay with
 * GameMode.SIMULATOR.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.f.a.b.d;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class SimulatorMapPanel extends MapPanel {

	private IconButton playButton;

	@Override
	protected void buildButtons() {

		playButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"),
				true, false);

		playButton.a(new d() {
			@Override
			public void b(f event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.SIMULATOR);
				}
			}
		});

		addCenteredRow(new b_2[]{playButton});
	}

}
