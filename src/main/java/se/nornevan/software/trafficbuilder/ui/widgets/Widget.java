/*
 * An overlay screen that hosts the stage's shared ConfirmDialog and an optional loupe pointer.
 * showWithText fills, places and shows the dialog, and routes its OK click to the given
 * WidgetListener through closeListener. showAt only places the dialog and turns the loupe on,
 * while dismiss hides the dialog and turns the loupe off. Each draw fills from (0, 0) to getWidth()
 * by getHeight() with whitePixel after batch.setColor(1f, 1f, 1f, 0.3f), then draws the loupe, and
 * each update reports onUpdate to the last listener set.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Widget extends BaseScreen {

    private static final Vector2 tmpVector = new Vector2();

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

        setClip(false);
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled); // So can handle clicks

        this.stage = stage;
        dialog = this.stage.findActor(ConfirmDialog.class);
    }

    @Override
    public void resize(float x, float y, float delta) {
        // dismiss does not clear the listener, so onUpdate keeps arriving after the dialog closes
        // until showWithText sets another one.
        super.resize(x, y, delta);
        setSize(x, y);
        if (listener != null) {
            listener.onUpdate();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        batch.setColor(1f, 1f, 1f, 0.3f);
        batch.draw(Assets.getInstance().whitePixel, 0f, 0f, getWidth(), getHeight());

        loupe.drawLoupe(batch);
    }

    public void dismiss() {
        stage.removeActor(dialog);
        loupe.setActive(false);
    }

    public ConfirmDialog showWithText(String text, float x, float y, WidgetListener listener) {
        loupe.setActive(false);
        this.listener = listener;
        dialog.setValue(text);
        positionDialog(x, y);
        dialog.setConfirmListener(closeListener);
        stage.addWidget(dialog);

        return dialog;
    }

    public ConfirmDialog showAt(float widgetX, float widgetY, float highlightX, float highlightY) {

        // Unlike showWithText, this neither shows the dialog nor changes the listener.
        positionDialog(widgetX, widgetY);

        this.loupe.setActive(true);
        tmpVector.set(highlightX, highlightY).sub(widgetX, widgetY);
        float dist = tmpVector.len();
        // The lens point gets max(161, dist − 60) and the target gets a fixed 160, e.g. dist 300
        // gives 240 and dist 200 gives 161, so the lens value always exceeds the target's.
        tmpVector.setLength(Math.max(161, dist - 60f));
        this.loupe.lensPoint.set(tmpVector).add(widgetX, widgetY);
        tmpVector.setLength(160f);
        this.loupe.targetPoint.set(tmpVector).add(widgetX, widgetY);

        return dialog;
    }

    public ConfirmDialog positionDialog(float widgetX, float widgetY) {
        // Center the dialog on the point, kept inside this widget's bounds
        float dialogX   = Math.min(Math.max(0, widgetX - dialog.getWidth() / 2), getWidth() - dialog.getWidth());
        float dialogY   = Math.min(Math.max(0, widgetY - dialog.getHeight() / 2), getHeight() - dialog.getHeight());
        dialog.setPosition((int) dialogX, (int) dialogY);
        return dialog;
    }

    public interface WidgetListener {
        void onClosed();
        void onUpdate();
    }

    private static class Loupe {

        private boolean active = false;

        private final Vector2 targetPoint     = new Vector2();
        private final Vector2 lensPoint       = new Vector2();


        public void setActive(boolean active) {
            this.active = active;
        }

        public void drawLoupe(Batch batch) {
            // Nothing is drawn while inactive. Otherwise the segment and the lens are each drawn
            // twice: first after batch.setColor(0, 0, 0, 0.7f) with the larger 10 and 1.3F values,
            // then after batch.setColor(Assets.highlightColor) with 6 and 1F, so the second pass
            // lands on top.
            if (active) {
                tmpVector.set(lensPoint).sub(targetPoint);
                float angle = tmpVector.angleDeg();

                float width = Assets.getInstance().loupeRegion.getRegionWidth() / 2;
                float height = Assets.getInstance().loupeRegion.getRegionHeight() / 2;

                batch.setColor(0, 0, 0, 0.7f);
                batch.draw(Assets.getInstance().whitePixel, targetPoint.x -5, targetPoint.y -5, 5, 5, tmpVector.len(), 10, 1, 1, angle);
                batch.draw(Assets.getInstance().loupeRegion, lensPoint.x - width +1, lensPoint.y - height, width -1, height, Assets.getInstance().loupeRegion.getRegionWidth(), Assets.getInstance().loupeRegion.getRegionHeight(), 1.3F, 1.3F, angle);

                batch.setColor(Assets.highlightColor);
                batch.draw(Assets.getInstance().whitePixel, targetPoint.x -3, targetPoint.y -3, 3, 3, tmpVector.len(), 6, 1, 1, angle);
                batch.draw(Assets.getInstance().loupeRegion, lensPoint.x - width, lensPoint.y - height, width, height, Assets.getInstance().loupeRegion.getRegionWidth(), Assets.getInstance().loupeRegion.getRegionHeight(), 1F, 1F, angle);

            }
        }
    }
}
