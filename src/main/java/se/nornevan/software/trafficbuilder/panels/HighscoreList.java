package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;

/**
 * Top list plus one extra slot for the player's own row. Rows are created lazily and reused on
 * later calls.
 */
public class HighscoreList extends BaseGroup {
    private final HighscoreRow[] rows;


    public HighscoreList(int count, float width)
    {
	f(false);
	// The last slot, index 10, holds the player's row. highscores must not hold more than count
	// entries.
	rows = new HighscoreRow[count + 1];
	d(width);
	initialize();
    }

    public void setHighscores(List<ServerHighscore> highscores, ServerHighscore you)
    {
	z();
	// Starts with a 5 top gap, and each row adds its l() plus 5. Three rows with an l() of 20 give
	// 80.
	int offset = 5;
	if(highscores != null) {
	    for(int i = 0; i < highscores.size(); i++)
	    {
		HighscoreRow row = rows[i];
		if(row == null) {
		    row = new HighscoreRow(k());
		    rows[i] = row;
		}

		row.setRow(i + 1, highscores.get(i));
		row.a(0, offset);
		b(row);
		offset += row.l() + 5;

		// A row is highlighted only when its user id matches the player's.
		row.setHighlighted(you != null && highscores.get(i).getUserId() == you.getUserId());
	    }
	}

	// The player's own entry is added below the list when it is outside the top rows
	if(you != null && you.getRow() >= 10) {
	    HighscoreRow row = rows[10];
	    if(row == null) {
		row = new HighscoreRow(k());
		rows[10] = row;
	    }

	    row.setRow(you.getRow(), you);
	    row.a(0, offset);
	    b(row);
	    offset += row.l() + 5;
	    row.setHighlighted(true);
	}

	e(offset);
    }


    private static class HighscoreRow extends BaseGroup {
	private final Actor background;
	private final TextLabel rankLabel, nameLabel, scoreLabel;


	public HighscoreRow(float width)
	{
	    f(false);

	    background = new Image(Assets.get().baseTexture);
	    background.setColor(Assets.normalBackground);
	    b(background);

	    rankLabel = new TextLabel("NA", Assets.get().textFont);
	    rankLabel.d(40);
	    rankLabel.k(rankLabel.k());
	    b(rankLabel);

	    scoreLabel = new TextLabel("NA", Assets.get().textFont);
	    scoreLabel.a(16);
	    scoreLabel.d(100);
	    scoreLabel.k(scoreLabel.k());
	    b(scoreLabel);

	    nameLabel = new TextLabel("NA", Assets.get().labelFont);
	    Units.alignLtr(nameLabel);
	    // Name space is what is left after the rank and score, minus 8. A width of 300 with k()
	    // values of 40 and 100 gives 152.
	    nameLabel.d(width - rankLabel.k() - scoreLabel.k() - 8);
	    nameLabel.k(nameLabel.k());
	    b(nameLabel);

	    initialize();
	    c(width, 20);
	}


	public void setHighlighted(boolean highlighted)
	{
	    background.b_(highlighted);
	}


	@Override
	public void K() {
	    super.K();

	    background.c(k(), l());

	    rankLabel.a(0, 6);
	    nameLabel.a(rankLabel.i() + rankLabel.k() + 4, 7);
	    // The score is aligned to the row's right edge.
	    scoreLabel.a(k() - scoreLabel.k(), 6);
	}


	public void setRow(int rank, ServerHighscore oyou)
	{
	    // The rank is shown with a colon, so 3 becomes "3:".
	    rankLabel.a(rank + ":");
	    scoreLabel.a(String.valueOf(oyou.getScore()));
	    nameLabel.a(oyou.getUsername());
	}
    }
}
