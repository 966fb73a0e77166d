/*
 * A full-screen overlay that dims what lies behind it and shows a message, an optional spinner and
 * an OK button whose click calls the listener's onConfirm. Callers set the message, spinner and
 * button visibility separately. Hiding the screen turns all three off, so they must be made
 * visible again before the next use. The layout centres each child horizontally, with the spinner
 * just below the middle, the message above it and the button above the message text.
 */
package se.nornevan.software.trafficbuilder.ui.panels;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;

public class ConfirmDialog extends BaseScreen {

    /**
     * onConfirm does nothing unless a subclass overrides it.
     */
    public static abstract class Listener {
        public void onConfirm() {
        }
    }

    private Listener listener;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image dimmer;
    private final Divider spinner;
    private final IconButton okButton;
    private final Label messageLabel;

    public ConfirmDialog() {
        setClip(false);

        this.dimmer = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().fillRegion);
        // Black at 80% opacity; layoutChildren sizes it to the whole dialog.
        this.dimmer.setColor(0, 0, 0, 0.8f);
        this.addActor(this.dimmer);

        this.spinner = new Divider();
        this.addActor(this.spinner);

        this.okButton = createLabel(Assets.getInstance().okIcon, Strings.get("mm_ok"), true, false);
        this.okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        this.addActor(this.okButton);

        // Placeholder text until setMessage is called; on resize the width of 60 is replaced by
        // the dialog width less 20.
        this.messageLabel = new Label("NA", Assets.getInstance().labelStyle);
        this.messageLabel.setWidth(60);
        // In scene2d, an Align value of 2 is top.
        this.messageLabel.setAlignment(2);
        this.messageLabel.setWrap(true);
        this.addActor(this.messageLabel);

        this.startLayout();
    }

    @Override
    public void onHide() {
        super.onHide();
        spinner.setVisible(false);
        okButton.setVisible(false);
        messageLabel.setVisible(false);
    }


    @Override
    public void resize(float dst, float screenWidth, float screenHeight) {
        super.resize(dst, screenWidth, screenHeight);
        setSize(dst, screenWidth);

        // Leaves 10 on each side, and is set before layout so that the wrapped preferred height
        // used to place the button matches the new width.
        this.messageLabel.setWidth(getWidth() - 20);

        this.layoutChildren();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        this.dimmer.setSize(getWidth(), getHeight());
        this.spinner.setPosition((this.getWidth() - this.spinner.getWidth()) / 2, this.getHeight() / 2 - this.spinner.getHeight());
        this.messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, getHeight() / 2 + 20);
        // Placed from the label's position and wrapped height, so it must be set after the label.
        this.okButton.setPosition((this.getWidth() - this.okButton.getWidth()) / 2, messageLabel.getPrefHeight() + messageLabel.getY());
    }

    public void setSpinnerVisible(boolean visible) {
        this.spinner.setVisible(visible);
    }

    public void setMessage(String message) {
        // Null hides the label and keeps its old text. New text triggers a fresh layout, because
        // the button's position depends on the label's height.
        if(message != null) {
            this.messageLabel.setText(message);
            this.layoutChildren();
        }

        this.messageLabel.setVisible(message != null);
    }

    public void setOkVisible(boolean visible) {
        this.okButton.setVisible(visible);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
