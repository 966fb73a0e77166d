package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b_2;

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
    private final b_2 background;
    private final Divider progressBar;
    private final c valueLabel;
    private final c countdownLabel;
    private final IconButton cancelButton;
    private StageProgress source;

    public CancelDialog() {
        d(false);

        background = new com.badlogic.gdx.f.a.a.b(Assets.get().dialogBackground);
        background.a(com.badlogic.gdx.graphics.b.b);
        b(background);

        progressBar = new Divider();
        b(progressBar);

        valueLabel = new c("0%", Assets.get().labelStyle) {
            @Override
            public void a(float delta) {
                // The text is refreshed on every a(delta) only while h() holds and a source is
                // set. Progress is scaled and truncated to a whole percent, so 0.456 shows as
                // "45%".
                if (h() && source != null) {
                    a((int)(source.getProgress() * 100.0f) + "%");
                }
                super.a(delta);
            }
        };
        // The label is given the progress bar's k() and l() values so that it matches the bar it
        // sits over.
        valueLabel.c(progressBar.k(), progressBar.l());
        valueLabel.a(1);
        valueLabel.b_(false);
        b(valueLabel);

        countdownLabel = new c("NA", Assets.get().labelStyle);
        countdownLabel.d(progressBar.k());
        countdownLabel.a(1);
        countdownLabel.b_(false);
        b(countdownLabel);

        cancelButton = createButton(Assets.get().cancelIcon, Strings.get("mm_cancel"), true, false);
        cancelButton.a(new d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        b(cancelButton);

        W();
    }

    @Override
    public void a(float width, float height, float scale) {
        // Positions are derived from the progress bar. The cancel button goes 20 past the bar's
        // j() + l(), and the message line goes 5 past the same edge.
        c(width, height);
        f(k(), l());
        background.c(k(), l());
        progressBar.a((k() - progressBar.k()) / 2.0f, (l() - progressBar.l()) / 2.0f);
        cancelButton.a((k() - cancelButton.k()) / 2.0f, progressBar.j() + progressBar.l() + 20);
        valueLabel.a(progressBar.i(), progressBar.j());
        countdownLabel.a(progressBar.i(), progressBar.j() + progressBar.l() + 5);
    }

    /**
     * This restores the tint used by the constructor, clears the b_ flag on the cancel button and
     * the message label, and drops the source so no stale progress is shown next time.
     */
    @Override
    public void G() {
        super.G();
        this.cancelButton.b_(false);
        this.background.a(com.badlogic.gdx.graphics.b.b);
        this.countdownLabel.b_(false);
        setSource(null);
    }

    public void setColor(float r, float g, float b, float a) {
        this.background.b(r, g, b, a);
    }

    /**
     * The b_ flag of valueLabel follows whether a source is set, so a null source disables it
     * along with the per-frame percent update.
     */
    public void setSource(StageProgress stageProgress) {
        this.source = stageProgress;
        valueLabel.b_(this.source != null);
    }

    public void setCancelVisible(boolean flag) {
        this.cancelButton.b_(flag);
    }

    public void setListener(final CancelDialog.CancelListener cancelListener) {
        this.listener = cancelListener;
    }

    /**
     * Setting a message always sets b_ true on the label. Only G() sets it back to false.
     */
    public void setMessage(String message) {
        countdownLabel.a(message);
        countdownLabel.b_(true);
    }
}
