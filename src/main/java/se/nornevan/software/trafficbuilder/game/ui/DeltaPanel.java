package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.b_2;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.widget.FillBar;
import se.nornevan.software.trafficbuilder.game.widget.PanelRow;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

/**
 * Single-row panel with a fill bar, an icon and a short-lived label showing the last change.
 */
public class DeltaPanel extends BaseScreen {

    private class DeltaRow extends PanelRow {

        private final float fadeDuration = 0.5f;

        private final com.badlogic.gdx.f.a.a.b background;
        private final c deltaLabel;
        private final FillBar bar;

        private float fadeTime = 0.0f;
        /**
         * The fade reuses this colour's RGB, so it must be the colour the label was last given.
         */
        private com.badlogic.gdx.graphics.b deltaColor = com.badlogic.gdx.graphics.b.c;

        public DeltaRow() {
            f(false);

            bar = new FillBar();
            b(bar);
            background = new com.badlogic.gdx.f.a.a.b(Assets.get().deltaIcon);
            b(background);
            deltaLabel = new c("0", Assets.get().deltaLabelStyle);
            b(deltaLabel);
            deltaLabel.a(8);
            deltaLabel.b_(false);

            I();
        }

        @Override
        public void K() {
            super.K();
            bar.c(k() - 15 - 40, l() - 10);
            bar.a(50, 5);
            deltaLabel.a(bar.i(), 10);
            background.a((bar.i() - background.k()) / 2.0f, (l() - background.l()) / 2.0f);
        }

        @Override
        public void a(float delta) {
            super.a(delta);

            // fade the delta label out after it was shown
            if (deltaLabel.h()) {
                // Alpha falls linearly from 1 to 0 over fadeDuration. After 0.2 s it is (0.5 -
                // 0.2) / 0.5 = 0.6, and from 0.5 s on the b_ flag is false, which stops the loop.
                fadeTime += delta;
                deltaLabel.b_(fadeTime < fadeDuration);
                deltaLabel.b(deltaColor.I, deltaColor.J, deltaColor.K, (fadeDuration - fadeTime) / fadeDuration);
            }
        }

        /**
         * Only the magnitude is printed, so the sign shows only through the colour. A new non-zero
         * value restarts the fade, and zero clears the label at once.
         */
        public void showDelta(final int value) {
            if (value != 0) {
                fadeTime = 0.0f;
                deltaColor = (value > 0) ? com.badlogic.gdx.graphics.b.n : com.badlogic.gdx.graphics.b.z;
                deltaLabel.a(deltaColor);
                deltaLabel.a(String.valueOf(Math.abs(value)));
                deltaLabel.b_(true);
            } else {
                deltaLabel.b_(false);
            }
        }

    }

    private final DeltaPanel.DeltaRow row;

    public DeltaPanel() {
        d(160);

        row = new DeltaRow();
        row.c(k(), 29);
        addRow(new b_2[]{row});
        W();
    }

    public void setValues(final int total, final int current, final int change) {
        // The cast comes before the divide so the fraction is not integer-truncated. For example,
        // 3 of 4 gives 0.75 rather than 0.
        row.bar.i((float) current / total);
        row.showDelta(change);
    }

}
