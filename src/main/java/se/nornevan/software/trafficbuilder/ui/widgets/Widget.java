/*
 * An overlay screen that hosts the stage's shared ConfirmDialog and an optional loupe pointer.
 * showWithText fills, places and shows the dialog, and routes its OK click to the given
 * WidgetListener through closeListener. showAt only places the dialog and turns the loupe on,
 * while dismiss hides the dialog and turns the loupe off. Each draw fills from (0, 0) to k() by
 * l() with whitePixel after batch.a(1f, 1f, 1f, 0.3f), then draws the loupe, and each update
 * reports onUpdate to the last listener set.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.math.l;

import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Widget extends BaseScreen {

    private static final l tmpVector = new l();

    private final ScreenStage stage;
    private final ConfirmDialog dialog;

    private WidgetListener listener;

    private final Widget.Loupe loupe = new Loupe();

    /**
     * Reads listener when OK is clicked, so the click reaches the listener from the latest
     * showWithText call.
     */
    private final ConfirmDialog.ConfirmListener closeListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            if (listener != null) {
                listener.onClosed();
            }
        }
    };

    public Widget(ScreenStage stage) {

        d(false);
        a(com.badlogic.gdx.f.a.i.enabled); // So can handle clicks

        this.stage = stage;
        dialog = this.stage.getScreen(ConfirmDialog.class);
    }

    @Override
    public void a(float x, float y, float delta) {
        // dismiss does not clear the listener, so onUpdate keeps arriving after the dialog closes
        // until showWithText sets another one.
        super.a(x, y, delta);
        c(x, y);
        if (listener != null) {
            listener.onUpdate();
        }
    }

    @Override
    public void a(a batch, float parentAlpha) {

        batch.a(1f, 1f, 1f, 0.3f);
        batch.a(Assets.get().whitePixel, 0f, 0f, k(), l());

        loupe.drawLoupe(batch);
    }

    public void dismiss() {
        stage.hide(dialog);
        loupe.setActive(false);
    }

    public ConfirmDialog showWithText(String text, float x, float y, WidgetListener listener) {
        loupe.setActive(false);
        this.listener = listener;
        dialog.setValue(text);
        positionDialog(x, y);
        dialog.setConfirmListener(closeListener);
        stage.show(dialog);

        return dialog;
    }

    public ConfirmDialog showAt(float widgetX, float widgetY, float highlightX, float highlightY) {

        // Unlike showWithText, this neither shows the dialog nor changes the listener.
        positionDialog(widgetX, widgetY);

        this.loupe.setActive(true);
        tmpVector.a(highlightX, highlightY).b(widgetX, widgetY);
        float dist = tmpVector.l_();
        // The lens point gets max(161, dist − 60) and the target gets a fixed 160, e.g. dist 300
        // gives 240 and dist 200 gives 161, so the lens value always exceeds the target's.
        tmpVector.d(Math.max(161, dist - 60f));
        this.loupe.lensPoint.a(tmpVector).c(widgetX, widgetY);
        tmpVector.d(160f);
        this.loupe.targetPoint.a(tmpVector).c(widgetX, widgetY);

        return dialog;
    }

    public ConfirmDialog positionDialog(float widgetX, float widgetY) {
        // Center the dialog on the point, kept inside this widget's bounds
        float dialogX   = Math.min(Math.max(0, widgetX - dialog.k() / 2), k() - dialog.k());
        float dialogY   = Math.min(Math.max(0, widgetY - dialog.l() / 2), l() - dialog.l());
        dialog.a((int) dialogX, (int) dialogY);
        return dialog;
    }

    public interface WidgetListener {
        void onClosed();
        void onUpdate();
    }

    private static class Loupe {

        private boolean active = false;

        private final l targetPoint     = new l();
        private final l lensPoint       = new l();


        public void setActive(boolean active) {
            this.active = active;
        }

        public void drawLoupe(a batch) {
            // Nothing is drawn while inactive. Otherwise the segment and the lens are each drawn
            // twice: first after batch.a(0, 0, 0, 0.7f) with the larger 10 and 1.3F values, then
            // after batch.a(Assets.highlightColor) with 6 and 1F, so the second pass lands on top.
            if (active) {
                tmpVector.a(lensPoint).b(targetPoint);
                float angle = tmpVector.u_();

                float width = Assets.get().loupeRegion.r() / 2;
                float height = Assets.get().loupeRegion.s() / 2;

                batch.a(0, 0, 0, 0.7f);
                batch.a(Assets.get().whitePixel, targetPoint.x_2 -5, targetPoint.y_2 -5, 5, 5, tmpVector.l_(), 10, 1, 1, angle);
                batch.a(Assets.get().loupeRegion, lensPoint.x_2 - width +1, lensPoint.y_2 - height, width -1, height, Assets.get().loupeRegion.r(), Assets.get().loupeRegion.s(), 1.3F, 1.3F, angle);

                batch.a(Assets.highlightColor);
                batch.a(Assets.get().whitePixel, targetPoint.x_2 -3, targetPoint.y_2 -3, 3, 3, tmpVector.l_(), 6, 1, 1, angle);
                batch.a(Assets.get().loupeRegion, lensPoint.x_2 - width, lensPoint.y_2 - height, width, height, Assets.get().loupeRegion.r(), Assets.get().loupeRegion.s(), 1F, 1F, angle);

            }
        }
    }
}
