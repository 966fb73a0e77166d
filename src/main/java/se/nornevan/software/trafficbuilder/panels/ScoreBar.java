/*
 * Shows three count labels with three buttons (two arrows and a favourite toggle) and turns clicks
 * on the buttons into ScoreBarListener calls. The constructor places upButton at the centre of
 * getWidth(), puts downButton at upButton's getX() minus 100 and toggleButton at plus 100, then
 * centres each label on its button. bind fills the labels and button states from a BrowseMapEntry.
 * setScores and setRank fill the same widgets from plain numbers, so whichever call came last
 * decides what is shown.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.ArrowButton;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

public class ScoreBar extends BaseGroup {

	/**
	 * onArrowChanged gets true from downButton and false from upButton; onToggleChanged gets the
	 * negation of toggleButton.isChecked() at click time.
	 */
	public static interface ScoreBarListener {
		void onArrowChanged(boolean p);
		void onToggleChanged(boolean p);
	}

	private final TextLabel labelLeft = new TextLabel("0000", Assets.getInstance().font);
	private final TextLabel labelMiddle;

	private final TextLabel labelRight;

	private ScoreBarListener listener;

	private final ArrowButton downButton;

	private final ArrowButton upButton;

	private final ArrowButton toggleButton;


	public ScoreBar(float width) {


		float size = 80;

		labelLeft.setWidth(size);
		labelLeft.fitToWidth(size);
		labelLeft.setAlignment(1);
		addActor(labelLeft);

		labelMiddle = new TextLabel("0000", Assets.getInstance().font);
		labelMiddle.setWidth(size);
		labelMiddle.fitToWidth(size);
		labelMiddle.setAlignment(1);
		addActor(labelMiddle);

		labelRight = new TextLabel("0000", Assets.getInstance().font);
		labelRight.setWidth(size);
		labelRight.fitToWidth(size);
		labelRight.setAlignment(1);
		addActor(labelRight);

		// downButton is built from the arrowUp icon set and upButton from the arrowDown set.
		downButton = new ArrowButton(Assets.getInstance().arrowUpIcon, Assets.getInstance().arrowUpPressedIcon, Assets.getInstance().arrowUpPressedIcon, 0.0F, -2.0F);
		downButton.setSize(60.0F, 60.0F);
		downButton.setClip(false);

		downButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored unless a listener is set and isEnabled() is true for the
				// button; the sound always plays before the listener call.
				if(listener != null && downButton.isEnabled()) {
					playClickSound(downButton);
					listener.onArrowChanged(true);
				}
			}
		});
		addActor(downButton);

		upButton = new ArrowButton(Assets.getInstance().arrowDownIcon, Assets.getInstance().arrowDownPressedIcon, Assets.getInstance().arrowDownPressedIcon, 0.0F, 2.0F);
		upButton.setSize(60.0F, 60.0F);
		upButton.setClip(false);

		upButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null && upButton.isEnabled()) {
					playClickSound(upButton);
					listener.onArrowChanged(false);
				}
			}
		});
		addActor(upButton);

		toggleButton = new ArrowButton(Assets.getInstance().favoriteIcon, Assets.getInstance().favoritePressedIcon, Assets.getInstance().favoritePressedIcon);
		toggleButton.setSize(60.0F, 60.0F);
		toggleButton.setClip(false);

		toggleButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null && toggleButton.isEnabled()) {
					playClickSound(toggleButton);
					// The listener receives the opposite of isChecked() as read during the click,
					// so it gets false when isChecked() returns true.
					listener.onToggleChanged(!toggleButton.isChecked());
				}
			}
		});
		addActor(toggleButton);

		this.setHeight(64.0F);
		setWidth(width);

		// getWidth() is read only after setWidth(width) has run. With getWidth() 400 and
		// upButton.getWidth() 60, upButton's first coordinate is 170, downButton's 70 and
		// toggleButton's 270.
		upButton.setPosition((getWidth() - upButton.getWidth()) / 2, -8.0F);

		this.downButton.setPosition(upButton.getX() - 100, upButton.getY());
		this.toggleButton.setPosition(upButton.getX() + 100, upButton.getY());

		// Centres each label on its button: with button getX() 70, button getWidth() 60 and label
		// getWidth() 80, the label's first coordinate is 70 + 30 - 40 = 60. The second coordinate
		// is getHeight() minus the label's getHeight().
		this.labelLeft.setPosition(downButton.getX() + (downButton.getWidth()) / 2 - labelLeft.getWidth() / 2, getHeight() - labelLeft.getHeight());
		this.labelMiddle.setPosition(upButton.getX() + (upButton.getWidth()) / 2 - labelMiddle.getWidth() / 2, getHeight() - labelMiddle.getHeight());
		this.labelRight.setPosition(toggleButton.getX() + (toggleButton.getWidth()) / 2 - labelRight.getWidth() / 2, getHeight() - labelRight.getHeight());

	}

	/**
	 * Picks CLICK_UP when isChecked() is true and CLICK_DOWN otherwise, reading isChecked() before
	 * the listener is called.
	 */
	private void playClickSound(ArrowButton button) {
		if(button.isChecked()) {
			SoundSettings.getInstance().play(SoundSettings.CLICK_UP);
		}
		else {
			SoundSettings.getInstance().play(SoundSettings.CLICK_DOWN);
		}
	}

	/**
	 * upButton gets true only for a negative vote and downButton only for a positive one, so a
	 * zero vote sets both false. labelLeft, paired with downButton, shows up votes; labelMiddle,
	 * paired with upButton, shows down votes.
	 */
	public void bind(BrowseMapEntry browseMap) {

		this.upButton.setChecked(browseMap.getVoteState() < 0);
		this.downButton.setChecked(browseMap.getVoteState() > 0);
		toggleButton.setChecked(browseMap.isFavorite());

		this.labelRight.setText(String.valueOf(browseMap.getFavoriteCount()));

		this.labelLeft.setText(String.valueOf(browseMap.getUpVotes()));
		this.labelMiddle.setText(String.valueOf(browseMap.getDownVotes()));
	}

	/**
	 * Exactly one of upButton and downButton gets true: downButton when resolved is true, upButton
	 * otherwise.
	 */
	public void setScores(boolean resolved, int score, int bad) {

		this.labelLeft.setText(String.valueOf(score));
		this.labelMiddle.setText(String.valueOf(bad));

		this.upButton.setChecked(!resolved);
		this.downButton.setChecked(resolved);
	}

	/**
	 * Uses labelRight and toggleButton, the same widgets bind fills with the favourite count and
	 * state.
	 */
	public void setRank(boolean resolved, int rank) {
		this.labelRight.setText(String.valueOf(rank));
		this.toggleButton.setChecked(resolved);

	}

	public void setArrowsVisible(boolean p) {
		this.upButton.setEnabled(p);
		this.downButton.setEnabled(p);
	}

	public void setToggleVisible(boolean p) {
		this.toggleButton.setEnabled(p);
	}

	public void setListener(ScoreBarListener listener) {
		this.listener = listener;
	}


}
