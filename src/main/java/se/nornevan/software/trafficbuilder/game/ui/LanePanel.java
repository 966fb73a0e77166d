/*
 * Vertical menu of three icon buttons (lanes, logic, decoration), each in its own centered row. A
 * click passes the clicked button itself to the matching Listener method, so the receiver can
 * change that button's state. The getters give the owner the same three buttons.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;

public class LanePanel extends BaseScreen {
	
	/**
	 * Null until setListener is called, and each click handler checks it, so clicks before then
	 * are ignored.
	 */
	private LanePanel.Listener listener;
	private final IconButton lanesButton;
	private final IconButton logicButton;
	private final IconButton decorationButton;

	public LanePanel() {
		setWidth(80f);

		// Each button gets its icon and a caption looked up through Strings. All three use the
		// same true, false flags.
		lanesButton = createLabel(Assets.getInstance().laneIcon, Strings.get("im_lane"), true, false);
		lanesButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					// The lanes button reports through onVehicleSelected.
					listener.onVehicleSelected(lanesButton);
				}
			}
		});
		logicButton = createLabel(Assets.getInstance().logicIcon, Strings.get("im_logic"), true, false);
		logicButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onLogicSelected(logicButton);
				}
			}
		});
		decorationButton = createLabel(Assets.getInstance().decorationIcon, Strings.get("im_decoration"), true, false);
		decorationButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onDecorationSelected(decorationButton);
				}
			}
		});
		addCenteredRow(lanesButton);
		addCenteredRow(logicButton);
		addCenteredRow(decorationButton);
		// Recomputes the layout once all three rows have been added.
		refreshLayout();
	}
	
	public IconButton getLanesButton() {
		return lanesButton;
	}

	public IconButton getLogicButton() {
		return logicButton;
	}
	
	public IconButton getDecorationButton() {
		return decorationButton;
	}
	
	public void setListener(LanePanel.Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onVehicleSelected(ToolItem item);
		void onLogicSelected(ToolItem item);
		void onDecorationSelected(ToolItem item);
	}

}
