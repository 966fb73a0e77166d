/*
 * A fixed-width yes/no dialog made of a message label, a second label filled from the title
 * argument, and two icon buttons whose clicks go to an optional ConfirmListener. The constructor
 * builds and lays out the widgets once. setContent, usually reached through showMessage or
 * showQuestion, later fills in all four strings.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel2;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;

public class ConfirmDialog extends BaseScreen {

    /**
     * This field is not final and may be null. Button clicks are ignored until setListener
     * supplies a listener, and a later call replaces the earlier one.
     */
    private ConfirmListener listener;

    private final IconButton yesButton;
    private final IconButton noButton;
    private final MessageLabel messageLabel;
    private final MessageLabel2 titleLabel;

    /**
     * Both callbacks default to doing nothing, so a subclass overrides only the answer it needs.
     */
    public static abstract class ConfirmListener {

        public void onYes () { }

        public void onNo () { }

    }


    public ConfirmDialog () {

        super();

        // The width is fixed before layout, and resize reads it back through getWidth() to work
        // out the horizontal offset.
        setWidth(300f);

        this.yesButton = createLabel(Assets.getInstance().yesIcon, "NA", true, false);
        this.yesButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onYes();
                }
            }
        });

        this.noButton = createLabel(Assets.getInstance().noIcon, "NA", true, false);
        this.noButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onNo();
                }
            }
        });

        // Widgets are added in this order and refreshLayout runs once at the end. setContent only
        // swaps the "NA" text and captions and does not call refreshLayout again.
        this.messageLabel = addTextItem("NA");
        addDefaultSpacer();

        this.titleLabel = addCheckItem("NA", Assets.getInstance().labelStyle);

        addDefaultSpacer();

        addFlowRow(this.yesButton, this.noButton);

        refreshLayout();
    }

    /**
     * Worked example: with delta 800 and getWidth() returning 300, the first argument is
     * (800 - 300) / 2 = 250.
     */
    @Override
    public void resize (float delta, float x, float y) {

        // Center the dialog within the given area
        setPosition((delta - getWidth()) / 2, (x - getHeight()) / 2);
    }

    public void setListener (ConfirmListener listener) {
        this.listener = listener;
    }

    public void showMessage (String message, String title) {
        // The captions come from the localized qYes and qNo strings, so callers supply only the
        // message and the title.
        setContent(message, title, Strings.get("qYes"), Strings.get("qNo"));
    }

    /**
     * Units.alignText runs on every call, before any text is set.
     */
    public void setContent (String message, String title, String yesLabel, String noLabel) {
        Units.alignText(this.titleLabel.getField());

        this.messageLabel.setText(message);

        this.titleLabel.setText(title);

        this.yesButton.setCaption(yesLabel);
        this.noButton.setCaption(noLabel);
    }

    public void showQuestion (String key) {
        // Two keys are built from one. For key "Quit", the message is looked up as "qQuitT" and
        // the title as "qQuit".
        showMessage(Strings.get("q" + key + "T"), Strings.get("q" + key));
    }
}
