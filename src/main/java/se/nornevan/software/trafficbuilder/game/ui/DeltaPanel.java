/*
 * Shows a progress bar with an icon, plus a short-lived signed change number that fades out over
 * half a second. setValues is the single entry point: it sets the bar fraction from current over
 * total and passes the change to the row, which colours, shows and then fades the label on each
 * act call.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.widget.ProgressBar;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class DeltaPanel extends BaseScreen {

    /**
     * One fixed-height row that draws the bar, the icon to its left and the fading change label
     * over the bar.
     */
    private class DeltaRow extends BaseGroup {

        private final float fadeDuration = 0.5f;

        private final com.badlogic.gdx.scenes.scene2d.ui.Image background;
        private final Label deltaLabel;
        private final ProgressBar bar;

        private float fadeTime = 0.0f;
        private com.badlogic.gdx.graphics.Color deltaColor = com.badlogic.gdx.graphics.Color.WHITE;

        public DeltaRow() {
            setClip(false);

            bar = new ProgressBar();
            addActor(bar);
            background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().deltaIcon);
            addActor(background);
            deltaLabel = new Label("0", Assets.getInstance().deltaLabelStyle);
            addActor(deltaLabel);
            deltaLabel.setAlignment(8);
            deltaLabel.setVisible(false);

            startLayout();
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();
            // The bar is 55 narrower than the row and 10 shorter. For the 160 by 29 row it is 105
            // by 19, placed at (50, 5).
            bar.setSize(getWidth() - 15 - 40, getHeight() - 10);
            bar.setPosition(50, 5);
            // The label starts at the bar's left edge, so a change appears over the bar.
            deltaLabel.setPosition(bar.getX(), 10);
            background.setPosition((bar.getX() - background.getWidth()) / 2.0f, (getHeight() - background.getHeight()) / 2.0f);
        }

        /**
         * Alpha drops linearly from 1 to 0. With delta 0.25 from a fresh show, fadeTime is 0.25
         * and alpha is (0.5 - 0.25) / 0.5 = 0.5. Once fadeTime reaches 0.5 the label is hidden and
         * no further updates happen until the next non-zero showDelta.
         */
        @Override
        public void act(float delta) {
            super.act(delta);

            // fade the delta label out after it was shown
            if (deltaLabel.isVisible()) {
                fadeTime += delta;
                deltaLabel.setVisible(fadeTime < fadeDuration);
                deltaLabel.setColor(deltaColor.r, deltaColor.g, deltaColor.b, (fadeDuration - fadeTime) / fadeDuration);
            }
        }

        /**
         * A positive value shows in green and a negative one in red, always as its absolute value,
         * so -3 shows a red "3". Zero hides the label at once.
         */
        public void showDelta(final int value) {
            if (value != 0) {
                fadeTime = 0.0f;
                deltaColor = (value > 0) ? com.badlogic.gdx.graphics.Color.GREEN : com.badlogic.gdx.graphics.Color.RED;
                deltaLabel.setColor(deltaColor);
                deltaLabel.setText(String.valueOf(Math.abs(value)));
                deltaLabel.setVisible(true);
            } else {
                deltaLabel.setVisible(false);
            }
        }

    }

    private final DeltaPanel.DeltaRow row;

    public DeltaPanel() {
        setWidth(160);

        row = new DeltaRow();
        row.setSize(getWidth(), 29);
        addFlowRow(new Actor[]{row});
        refreshLayout();
    }

    /**
     * The bar fraction is the float quotient current / total. For example, current 30 and total
     * 120 give 0.25.
     */
    public void setValues(final int total, final int current, final int change) {
        row.bar.setProgress((float) current / total);
        row.showDelta(change);
    }

}
