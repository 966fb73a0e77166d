/*
 * Shows the current score under a caption. setScore can enlarge the number to 1.5 times its base
 * lineHeight, and act(delta) shrinks it back each frame. lineHeight is read once in the constructor
 * and sets how fast the shrinking runs. Without a boost, the number is set straight to its base
 * size.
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

        // Read once from the value label's getStyle().font.getData().lineHeight; the shrink rate
        // set later is derived from this value.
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
        // A boost sets the scale to 1.5, while a non-boost call resets straight to 1.
        scoreValue.setFontScale(boost?1.5f:1.0f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // an enlarged score shrinks back to its normal size
        if (scoreValue.getFontScaleX() > 1.0f) {
            // Shrinks by delta*2/lineHeight per frame, so with lineHeight 20 an enlarged 1.5
            // returns to 1 after a total delta of 5.
            scoreValue.setFontScale(scoreValue.getFontScaleX()-delta * 2 / lineHeight);
        }
        else {
            // Once the scale is no longer above 1, it is set to 1 on every frame.
            scoreValue.setFontScaleX(1.0f);
        }
    }
}
