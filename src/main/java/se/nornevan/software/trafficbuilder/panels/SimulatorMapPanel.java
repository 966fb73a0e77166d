/*
 * Panel for simulator play. Its buildButtons adds one centred play button, placed by the MapPanel
 * constructor between the owner buttons and the version rows. Each click calls onPlay with
 * GameMode.SIMULATOR.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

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

		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.SIMULATOR);
				}
			}
		});

		addFlowRow(new Actor[]{playButton});
	}

}
