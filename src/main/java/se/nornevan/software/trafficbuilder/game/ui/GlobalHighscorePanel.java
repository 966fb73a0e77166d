/*
 * Shows a fixed caption from the "gm_globalhighscore" key above a number that setScore writes as
 * decimal text. d(160) is called first, and the label sizes below use k()-10; the rows are then
 * stacked and laid out once. The value reads "NA" until setScore is first called.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.b_2;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class GlobalHighscorePanel extends BaseScreen {

    private final TextLabel titleLabel;
    private final c scoreValue;

    public GlobalHighscorePanel() {
        d(160.0f);
        titleLabel = new TextLabel(Strings.get("gm_globalhighscore"), Assets.get().labelStyle);
        titleLabel.d(k()-10);
        titleLabel.k(k()-10);
        scoreValue = new c("NA", Assets.get().valueStyle);
        scoreValue.d(k()-10);
        scoreValue.a(16);

        addDefaultSpacer();
        addFlowRow(new b_2[]{titleLabel});
        addSpacer(10.0f);
        addFlowRow(new b_2[]{scoreValue});
        addDefaultSpacer();
        refreshLayout();
    }

    public void setScore(int score) {
        // String.valueOf gives plain decimal text, so a negative score shows a leading minus sign.
        scoreValue.a(String.valueOf(score));
    }
}
