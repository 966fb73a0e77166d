/*
 * Panel offering three play modes, each a button beside a label that calls onPlay with REACH_GOAL,
 * UNLIMITED or HIGH_SCORE. buildButtons runs inside the MapPanel constructor and adds these rows,
 * a HighscoreList and a local-best label. bindMap adds the reach-goal text and the local high
 * score after the base binding. setScoreInfo loads the score table from a MapScoreInfo.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.a.g;
import com.badlogic.gdx.f.a.b.d;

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
	private c reachGoalLabel;
	private HighscoreList scoreTable;
	private c localHighLabel;
	private ButtonGroup scoreTableRow;
	private ButtonGroup localHighRow;

	@Override
	protected void buildButtons() {
		highScoreButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		highScoreButton.a(new d() {
			@Override
			public void b(f event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.HIGH_SCORE);
				}
			}
		});
		unlimitedButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		unlimitedButton.a(new d() {
			@Override
			public void b(f event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.UNLIMITED);
				}
			}
		});
		reachGoalButton = createLabel(Assets.getInstance().playIcon, Strings.get("mm_play"), true, false);
		reachGoalButton.a(new d() {
			@Override
			public void b(f event, float x, float y) {
				if(listener != null) {
					listener.onPlay(GameMode.REACH_GOAL);
				}
			}
		});

		// Takes the same k() minus 40 width as the base panel's commentList.
		scoreTable = new HighscoreList(10, k() - 40);

		// Row with button and label - reachgoal
		g highScoreRow = new g();
		reachGoalLabel = new c(Strings.get("gm_reachgoal"), Assets.getInstance().labelStyle);
		layoutRow(highScoreRow, reachGoalButton, reachGoalLabel);

		// Row with button and label - unlimited
		g unlimitedRow = new g();
		c unlimitedLabel = new c(Strings.get("gm_unlimited"), Assets.getInstance().labelStyle);
		layoutRow(unlimitedRow, unlimitedButton, unlimitedLabel);

		// Row with button and label - highscore
		g highScoreGroupRow = new g();
		c highScoreLabel = new c(Strings.get("gm_highscore"), Assets.getInstance().labelStyle);
		layoutRow(highScoreGroupRow, highScoreButton, highScoreLabel);

		// Given scoreTable's k() as its first size value, so it is built after scoreTable.
		localHighLabel = new c("NA", Assets.getInstance().font);
		localHighLabel.c(scoreTable.k(), 30.0F);
		Units.register(localHighLabel);

		// Start layout
		addCenteredRow(new b_2[]{highScoreRow});

		addDivider();

		addWideRow(unlimitedRow);

		addDivider();

		addCenteredRow(new b_2[]{highScoreGroupRow});

		scoreTableRow = addWideRow(scoreTable);
		localHighRow = addWideRow(localHighLabel);
	}

	@SuppressWarnings("nls")
	private void layoutRow(g row, IconButton iconButton, c label) {
		row.f(false);
		row.c(k(), 75.0F);
		row.b(iconButton);
		row.b(label);
		Units.register(label);
		label.a(label.D());
		// Right-to-left languages put the button on the right side
		if(Strings.isRightToLeft()) {
			label.a(10.0F, 34.0F);
			iconButton.a(k() - iconButton.k() - 10, (row.l() - reachGoalButton.l()) / 2);
			label.d(iconButton.i() - 20);
		}
		else {
			label.a(80.0F, 34.0F);
			iconButton.a(10.0F, (row.l() - reachGoalButton.l()) / 2);
		}
	}

	@SuppressWarnings("nls")
	@Override
	public void bindMap(MapEntry map, User user) {
		// After the base binding, the reach-goal text is set for every entry. localHighRow is
		// shown only for a LevelEntry; for any other entry the local-high label keeps its previous
		// text.
		super.bindMap(map, user);
		reachGoalLabel.a(String.format(Strings.getLocale(), Strings.get("gm_reachgoal_sp"), map.getReachGoal()));
		localHighRow.a(map instanceof LevelEntry);
		if(map instanceof LevelEntry) {
			int maxScore = ((LevelEntry) map).getLocalHighScore();
			localHighLabel.a(String.format(Strings.getLocale(), Strings.get("gm_local_high"), maxScore));
		}
	}

	@Override
	public void setScoreInfo(MapScoreInfo msr) {
		super.setScoreInfo(msr);
		scoreTable.setHighscores(msr.getTop(), msr.getMine());
		scoreTableRow.b(new b_2[]{scoreTable});

	}

}
