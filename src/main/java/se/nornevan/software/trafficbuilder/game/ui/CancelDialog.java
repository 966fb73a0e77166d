package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.StageProgress;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

/**
 * Overlay with a progress bar, an optional percent label, an optional message line and a cancel
 * button.
 */
public class CancelDialog extends BaseScreen {

    /**
     * This is an abstract class with a no-op body, so a subclass overrides onCancel only if it
     * needs it.
     */
    public static abstract class CancelListener {
        public void onCancel() {}
    }

    private CancelDialog.CancelListener listener;
    private final Actor background;
    private final Divider progressBar;
    private final Label valueLabel;
    private final Label countdownLabel;
    private final IconButton cancelButton;
    private StageProgress source;

    public CancelDialog() {
        setClip(false);

        background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().dialogBackground);
        background.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        addActor(background);

        progressBar = new Divider();
        addActor(progressBar);

        valueLabel = new Label("0%", Assets.getInstance().labelStyle) {
            @Override
            public void act(float delta) {
                // The text is refreshed on every act(delta) only while isVisible() holds and a
                // source is set. Progress is scaled and truncated to a whole percent, so 0.456
                // shows as "45%".
                if (isVisible() && source != null) {
                    setText((int)(source.getProgress() * 100.0f) + "%");
                }
                super.act(delta);
            }
        };
        // The label is given the progress bar's getWidth() and getHeight() values so that it
        // matches the bar it sits over.
        valueLabel.setSize(progressBar.getWidth(), progressBar.getHeight());
        valueLabel.setAlignment(1);
        valueLabel.setVisible(false);
        addActor(valueLabel);

        countdownLabel = new Label("NA", Assets.getInstance().labelStyle);
        countdownLabel.setWidth(progressBar.getWidth());
        countdownLabel.setAlignment(1);
        countdownLabel.setVisible(false);
        addActor(countdownLabel);

        cancelButton = createLabel(Assets.getInstance().cancelIcon, Strings.get("mm_cancel"), true, false);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        addActor(cancelButton);

        refreshLayout();
    }

    @Override
    public void resize(float width, float height, float scale) {
        // Positions are derived from the progress bar. The cancel button goes 20 past the bar's
        // getY() + getHeight(), and the message line goes 5 past the same edge.
        setSize(width, height);
        setPanelSize(getWidth(), getHeight());
        background.setSize(getWidth(), getHeight());
        progressBar.setPosition((getWidth() - progressBar.getWidth()) / 2.0f, (getHeight() - progressBar.getHeight()) / 2.0f);
        cancelButton.setPosition((getWidth() - cancelButton.getWidth()) / 2.0f, progressBar.getY() + progressBar.getHeight() + 20);
        valueLabel.setPosition(progressBar.getX(), progressBar.getY());
        countdownLabel.setPosition(progressBar.getX(), progressBar.getY() + progressBar.getHeight() + 5);
    }

    /**
     * This restores the tint used by the constructor, clears the visible flag on the cancel button
     * and the message label, and drops the source so no stale progress is shown next time.
     */
    @Override
    public void resetState() {
        super.resetState();
        this.cancelButton.setVisible(false);
        this.background.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        this.countdownLabel.setVisible(false);
        setSource(null);
    }

    public void setColor(float r, float g, float b, float a) {
        this.background.setColor(r, g, b, a);
    }

    /**
     * The visible flag of valueLabel follows whether a source is set, so a null source disables it
     * along with the per-frame percent update.
     */
    public void setSource(StageProgress stageProgress) {
        this.source = stageProgress;
        valueLabel.setVisible(this.source != null);
    }

    public void setCancelVisible(boolean flag) {
        this.cancelButton.setVisible(flag);
    }

    public void setListener(final CancelDialog.CancelListener cancelListener) {
        this.listener = cancelListener;
    }

    /**
     * Setting a message always sets visible true on the label. Only resetState() sets it back to
     * false.
     */
    public void setMessage(String message) {
        countdownLabel.setText(message);
        countdownLabel.setVisible(true);
    }
}
