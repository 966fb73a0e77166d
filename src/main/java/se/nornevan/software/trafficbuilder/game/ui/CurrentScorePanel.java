/*
 * Shows the current score under a caption. setScore can enlarge the number to 1.5 times its base
 * lineHeight, and a(delta) shrinks it back each frame. lineHeight is read once in the constructor
 * and serves as both the base size and the size the shrinking stops at. Without a boost, the
 * number is set straight to lineHeight.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class CurrentScorePanel extends BaseScreen {

    private final TextLabel titleLabel;
    private final Label scoreValue;

    private final float lineHeight;

    public CurrentScorePanel() {
        setWidth(160.0f);
        titleLabel = new TextLabel(Strings.get("gm_currentscore"), Assets.getInstance().labelStyle);
        titleLabel.setWidth(getWidth()-10);
        titleLabel.fitToWidth(getWidth()-10);
        scoreValue = new Label("NA", Assets.getInstance().valueStyle);
        scoreValue.setWidth(getWidth()-10);
        scoreValue.setAlignment(16);

        // Read once from the value label's C().a.j().n; every size set later is derived from this
        // value.
        this.lineHeight = scoreValue.getStyle().font.getData().lineHeight;

        addDefaultSpacer();
        addFlowRow(new Actor[]{titleLabel});
        addSpacer(10.0f);
        addFlowRow(new Actor[]{scoreValue});
        addDefaultSpacer();
        refreshLayout();
    }

    public void setScore(int score, boolean boost) {
        scoreValue.setText(String.valueOf(score));
        // For example, with lineHeight 20 a boost sets 30, while a non-boost call resets straight
        // to 20.
        scoreValue.setFontScale(lineHeight*(boost?1.5f:1.0f));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // an enlarged score shrinks back to its normal size
        if (scoreValue.getFontScaleX() > lineHeight) {
            // Shrinks by delta*2 per frame, so an enlarged 30 returns to 20 after a total delta of
            // 5.
            scoreValue.setFontScale(scoreValue.getFontScaleX()-delta * 2);
        }
        else {
            // Once G() is no longer above lineHeight, j(lineHeight) is called on every frame.
            scoreValue.setFontScaleX(lineHeight);
        }
    }
}
