package se.nornevan.software.trafficbuilder.ui.panels;

import com.badlogic.gdx.f.a.a.d;
import com.badlogic.gdx.f.a.f;

import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;

/**
 * Overlay with a dark backdrop, a spinner, a message and an OK button; each part is shown or
 * hidden through its own setter.
 */
public class ConfirmDialog extends BaseScreen {

    /**
     * onConfirm is empty by default, so a subclass overrides only what it needs.
     */
    public static abstract class Listener {
        public void onConfirm() {
        }
    }

    private Listener listener;
    private final com.badlogic.gdx.f.a.a.b dimmer;
    private final Divider spinner;
    private final IconButton okButton;
    private final d messageLabel;

    public ConfirmDialog() {
        d(false);

        this.dimmer = new com.badlogic.gdx.f.a.a.b(Assets.getInstance().fillRegion);
        this.dimmer.b(0, 0, 0, 0.8f);
        this.b(this.dimmer);

        this.spinner = new Divider();
        this.b(this.spinner);

        this.okButton = this.a(Assets.getInstance().okIcon, Strings.get("mm_ok"), true, false);
        this.okButton.a(new com.badlogic.gdx.f.a.b.d() {
            @Override
            public void b(f actor, float x, float y) {
                // With no listener set, pressing OK does nothing.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        this.b(this.okButton);

        this.messageLabel = new d("NA", Assets.getInstance().labelStyle);
        this.messageLabel.d(60);
        this.messageLabel.a(2);
        this.messageLabel.c(true);
        this.b(this.messageLabel);

        this.W();
    }

    /**
     * Hiding turns off the spinner, button and message, so each must be turned on again through
     * its setter before the dialog is shown next.
     */
    @Override
    public void onHide() {
        super.onHide();
        spinner.b_(false);
        okButton.b_(false);
        messageLabel.b_(false);
    }


    @Override
    public void act(float dst, float screenWidth, float screenHeight) {
        super.act(dst, screenWidth, screenHeight);
        // Runs every frame, so the message and layout follow screen-size changes before
        // layoutContents places the parts.
        c(screenWidth, screenHeight);

        this.messageLabel.d(k() - 20);

        this.layoutContents();
    }

    @Override
    public void layoutContents() {
        super.layoutContents();

        this.dimmer.c(k(), l());
        this.spinner.a((this.k() - this.spinner.k()) / 2, this.l() / 2 - this.spinner.l());
        this.messageLabel.a((k() - messageLabel.k()) / 2, l() / 2 + 20);
        // The OK button is placed from the message label's values, so the label must be positioned
        // first.
        this.okButton.a((this.k() - this.okButton.k()) / 2, messageLabel.B() + messageLabel.j());
    }

    public void setSpinnerVisible(boolean visible) {
        this.spinner.b_(visible);
    }

    /**
     * A null message hides the label and keeps its old text. A non-null message is laid out at
     * once instead of waiting for the next act.
     */
    public void setMessage(String message) {
        if(message != null) {
            this.messageLabel.a(message);
            this.layoutContents();
        }

        this.messageLabel.b_(message != null);
    }

    public void setOkVisible(boolean visible) {
        this.okButton.b_(visible);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
