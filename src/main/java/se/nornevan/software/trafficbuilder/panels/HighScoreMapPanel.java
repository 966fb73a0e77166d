/*
 * Panel offering three play modes, each a button beside a label that calls onPlay with REACH_GOAL,
 * UNLIMITED or HIGH_SCORE. buildButtons runs inside the MapPanel constructor and adds these rows,
 * a HighscoreList and a local-best label. bindMap adds the reach-goal text and the local high
 * score after the base binding. setScoreInfo loads the score table from a MapScoreInfo.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class HighScoreMapPanel extends MapPanel {

	/**
	 * All of these fields are assigned in buildButtons, which runs during the superclass
	 * constructor; because they have no initializers, those assignments are not overwritten
	 * afterwards.
	 */
	private IconButton highScoreButton;
	private IconButton unlimitedButton;
	private IconButton reachGoalButton;
	private Label reachGoalLabel;
	private HighscoreList scoreTable;
	private Label localHighLabel;
	private ButtonGroup scoreTableRow;
	private ButtonGroup localHighRow;

	@Override
	protected void buildButtons() {
		highScoreButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		highScoreButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.HIGH_SCORE);
				}
			}
		});
		unlimitedButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		unlimitedButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.UNLIMITED);
				}
			}
		});
		reachGoalButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		reachGoalButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.REACH_GOAL);
				}
			}
		});

		// Takes the same getWidth() minus 40 width as the base panel's commentList.
		scoreTable = new HighscoreList(10, getWidth() - 40);

		// Row with button and label - reachgoal
		Table highScoreRow = new Table();
		reachGoalLabel = new Label(Strings.get("gm_reachgoal"), Assets.getInstance().labelStyle);
		layoutRow(highScoreRow, reachGoalButton, reachGoalLabel);

		// Row with button and label - unlimited
		Table unlimitedRow = new Table();
		Label unlimitedLabel = new Label(Strings.get("gm_unlimited"), Assets.getInstance().labelStyle);
		layoutRow(unlimitedRow, unlimitedButton, unlimitedLabel);

		// Row with button and label - highscore
		Table highScoreGroupRow = new Table();
		Label highScoreLabel = new Label(Strings.get("gm_highscore"), Assets.getInstance().labelStyle);
		layoutRow(highScoreGroupRow, highScoreButton, highScoreLabel);

		// Given scoreTable's getWidth() as its first size value, so it is built after scoreTable.
		localHighLabel = new Label("NA", Assets.getInstance().font);
		localHighLabel.setSize(scoreTable.getWidth(), 30.0F);
		Units.alignText(localHighLabel);

		// Start layout
		addFlowRow(new Actor[]{highScoreRow});

		addSeparator();

		addCenteredRow(unlimitedRow);

		addSeparator();

		addFlowRow(new Actor[]{highScoreGroupRow});

		scoreTableRow = addCenteredRow(scoreTable);
		localHighRow = addCenteredRow(localHighLabel);
	}

	@SuppressWarnings("nls")
	private void layoutRow(Table row, IconButton iconButton, Label label) {
		row.setClip(false);
		row.setSize(getWidth(), 75.0F);
		row.addActor(iconButton);
		row.addActor(label);
		Units.alignText(label);
		label.setText(label.getText());
		// Right-to-left languages put the button on the right side
		if(Strings.isRightToLeft()) {
			label.setPosition(10.0F, 34.0F);
			iconButton.setPosition(getWidth() - iconButton.getWidth() - 10, (row.getHeight() - reachGoalButton.getHeight()) / 2);
			label.setWidth(iconButton.getX() - 20);
		}
		else {
			label.setPosition(80.0F, 34.0F);
			iconButton.setPosition(10.0F, (row.getHeight() - reachGoalButton.getHeight()) / 2);
		}
	}

	@SuppressWarnings("nls")
	@Override
	public void bindMap(MapEntry map, User user) {
		// After the base binding, the reach-goal text is set for every entry. localHighRow is
		// shown only for a LevelEntry; for any other entry the local-high label keeps its previous
		// text.
		super.bindMap(map, user);
		reachGoalLabel.setText(String.format(Strings.getLocale(), Strings.get("gm_reachgoal_sp"), map.getTargetScore()));
		localHighRow.setVisible(map instanceof LevelEntry);
		if(map instanceof LevelEntry) {
			int maxScore = ((LevelEntry) map).getMaxScore();
			localHighLabel.setText(String.format(Strings.getLocale(), Strings.get("gm_local_high"), maxScore));
		}
	}

	@Override
	public void setScoreInfo(MapScoreInfo msr) {
		super.setScoreInfo(msr);
		scoreTable.setHighscores(msr.getTop(), msr.getMine());
		scoreTableRow.replaceItems(new Actor[]{scoreTable});

	}

}
