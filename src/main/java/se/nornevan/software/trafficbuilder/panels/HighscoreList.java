/*
 * Lays out a vertical list of highscore rows, ranked from 1, with an extra row for the viewing
 * player when their rank is beyond 10. setHighscores drops the previous children and rebuilds the
 * list on each call, reusing cached row actors. It stacks them by a running offset and sets the
 * list's height to where the last row ends. A row's background shows only when it belongs to the
 * player, matched by user id.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

public class HighscoreList extends BaseGroup {
    private final HighscoreRow[] rows;


    public HighscoreList(int count, float width)
    {
	setClip(false);
	// One slot per listed rank plus one, and slot 10 holds the player's extra row.
	rows = new HighscoreRow[count + 1];
	setWidth(width);
	startLayout();
    }

    public void setHighscores(List<ServerHighscore> highscores, ServerHighscore you)
    {
	clearChildren();
	// Starts with a 5 top gap, and each row adds its getHeight() plus 5. Three rows with a
	// getHeight() of 20 give 80.
	int offset = 5;
	if(highscores != null) {
	    for(int i = 0; i < highscores.size(); i++)
	    {
		// Rows are created on first use and cached, so later calls only update their text and
		// position.
		HighscoreRow row = rows[i];
		if(row == null) {
		    row = new HighscoreRow(getWidth());
		    rows[i] = row;
		}

		row.setRow(i + 1, highscores.get(i));
		row.setPosition(0, offset);
		addActor(row);
		offset += row.getHeight() + 5;

		row.setHighlighted(you != null && highscores.get(i).getUserId() == you.getUserId());
	    }
	}

	// The player's own entry is added below the list when it is outside the top rows
	if(you != null && you.getRow() > 10) {
	    // Its rank label shows you.getRow() rather than a list position.
	    HighscoreRow row = rows[10];
	    if(row == null) {
		row = new HighscoreRow(getWidth());
		rows[10] = row;
	    }

	    row.setRow(you.getRow(), you);
	    row.setPosition(0, offset);
	    addActor(row);
	    offset += row.getHeight() + 5;
	    row.setHighlighted(true);
	}

	// Ten listed rows and the extra row, each 20 high, give 5 + 11 × 25 = 280.
	setHeight(offset);
    }


    private static class HighscoreRow extends BaseGroup {
	private final Actor background;
	private final TextLabel rankLabel, nameLabel, scoreLabel;


	public HighscoreRow(float width)
	{
	    setClip(false);

	    background = new Image(Assets.getInstance().baseTexture);
	    background.setColor(Assets.normalBackground);
	    addActor(background);

	    rankLabel = new TextLabel("NA", Assets.getInstance().textFont);
	    rankLabel.setWidth(40);
	    rankLabel.fitToWidth(rankLabel.getWidth());
	    addActor(rankLabel);

	    scoreLabel = new TextLabel("NA", Assets.getInstance().textFont);
	    scoreLabel.setAlignment(16);
	    scoreLabel.setWidth(100);
	    scoreLabel.fitToWidth(scoreLabel.getWidth());
	    addActor(scoreLabel);

	    nameLabel = new TextLabel("NA", Assets.getInstance().labelFont);
	    Units.alignText(nameLabel);
	    // Name space is what is left after the rank and score, minus 8. A width of 300 with
	    // getWidth() values of 40 and 100 gives 152.
	    nameLabel.setWidth(width - rankLabel.getWidth() - scoreLabel.getWidth() - 8);
	    nameLabel.fitToWidth(nameLabel.getWidth());
	    addActor(nameLabel);

	    startLayout();
	    setSize(width, 20);
	}


	public void setHighlighted(boolean highlighted)
	{
	    // The background image serves as the highlight and is hidden for every other row.
	    background.setVisible(highlighted);
	}


	@Override
	public void layoutChildren() {
	    super.layoutChildren();

	    background.setSize(getWidth(), getHeight());

	    rankLabel.setPosition(0, 6);
	    // The name follows the rank with a 4 gap, at 44 for a 40-wide rank, and the score sits
	    // flush right, at 200 in a 300-wide row.
	    nameLabel.setPosition(rankLabel.getX() + rankLabel.getWidth() + 4, 7);
	    scoreLabel.setPosition(getWidth() - scoreLabel.getWidth(), 6);
	}


	public void setRow(int rank, ServerHighscore oyou)
	{
	    // Rank 3 reads as 3:.
	    rankLabel.setText(rank + ":");
	    scoreLabel.setText(String.valueOf(oyou.getScore()));
	    nameLabel.setText(oyou.getUsername());
	}
    }
}
