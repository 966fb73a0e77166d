/*
 * Shows the current score under a caption. setScore can enlarge the number to 1.5 times its base
 * lineHeight, and a(delta) shrinks it back each frame. lineHeight is read once in the constructor
 * and serves as both the base size and the size the shrinking stops at. Without a boost, the
 * number is set straight to lineHeight.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.b_2;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class CurrentScorePanel extends BaseScreen {

    private final TextLabel titleLabel;
    private final c scoreValue;

    private final float lineHeight;

    public CurrentScorePanel() {
        d(160.0f);
        titleLabel = new TextLabel(Strings.get("gm_currentscore"), Assets.get().labelStyle);
        titleLabel.d(k()-10);
        titleLabel.k(k()-10);
        scoreValue = new c("NA", Assets.get().valueStyle);
        scoreValue.d(k()-10);
        scoreValue.a(16);

        // Read once from the value label's C().a.j().n; every size set later is derived from this
        // value.
        this.lineHeight = scoreValue.C().a.j().n;

        addDefaultSpacer();
        addFlowRow(new b_2[]{titleLabel});
        addSpacer(10.0f);
        addFlowRow(new b_2[]{scoreValue});
        addDefaultSpacer();
        refreshLayout();
    }

    public void setScore(int score, boolean boost) {
        scoreValue.a(String.valueOf(score));
        // For example, with lineHeight 20 a boost sets 30, while a non-boost call resets straight
        // to 20.
        scoreValue.i(lineHeight*(boost?1.5f:1.0f));
    }

    @Override
    public void a(float delta) {
        super.a(delta);

        // an enlarged score shrinks back to its normal size
        if (scoreValue.G() > lineHeight) {
            // Shrinks by delta*2 per frame, so an enlarged 30 returns to 20 after a total delta of
            // 5.
            scoreValue.i(scoreValue.G()-delta * 2);
        }
        else {
            // Once G() is no longer above lineHeight, j(lineHeight) is called on every frame.
            scoreValue.j(lineHeight);
        }
    }
}
