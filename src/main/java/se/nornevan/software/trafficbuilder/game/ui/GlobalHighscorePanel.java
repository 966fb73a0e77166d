/*
 * Shows a fixed caption from the "gm_globalhighscore" key above a number that setScore writes as
 * decimal text. setWidth(160) is called first, and the label sizes below use getWidth()-10; the
 * rows are then stacked and laid out once. The value reads "NA" until setScore is first called.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class GlobalHighscorePanel extends BaseScreen {

    private final TextLabel titleLabel;
    private final Label scoreValue;

    public GlobalHighscorePanel() {
        setWidth(160.0f);
        titleLabel = new TextLabel(Strings.get("gm_globalhighscore"), Assets.getInstance().labelStyle);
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
        // String.valueOf gives plain decimal text, so a negative score shows a leading minus sign.
        scoreValue.setText(String.valueOf(score));
    }
}
