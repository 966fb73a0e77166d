/*
 * Shows a fixed caption from the "gm_currenthighscore" key above a number that setScore writes as
 * decimal text. The build steps and row layout are the same as in GlobalHighscorePanel; only the
 * caption key differs. The value reads "NA" until setScore is first called.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class CurrentHighscorePanel extends BaseScreen {

    private final TextLabel titleLabel;
    private final Label scoreValue;

    public CurrentHighscorePanel() {
        setWidth(160.0f);
        titleLabel = new TextLabel(Strings.get("gm_currenthighscore"), Assets.getInstance().labelStyle);
        titleLabel.setWidth(getWidth()-10);
        titleLabel.fitToWidth(getWidth()-10);
        scoreValue = new Label("NA", Assets.getInstance().valueStyle);
        scoreValue.setWidth(getWidth()-10);
        scoreValue.setAlignment(16);

        addDefaultSpacer();
        addFlowRow(new Actor[]{titleLabel});
        addSpacer(10.0f);
        addFlowRow(new Actor[]{scoreValue});
        addDefaultSpacer();
        refreshLayout();
    }

    public void setScore(int score) {
        // The int is written as plain decimal text with no grouping, so 12000 shows as "12000".
        scoreValue.setText(String.valueOf(score));
    }
}
