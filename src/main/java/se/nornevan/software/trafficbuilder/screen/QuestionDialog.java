/*
 * Shows a 300-wide dialog with a title, a message and a single confirm button, centred in the area
 * passed to resize. Its texts start as "NA" and are filled by setTexts, or by showQuestion, which
 * looks up the three strings from a key. A click on the button calls onConfirm on the listener, if
 * one is set.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel2;

public class QuestionDialog extends BaseScreen {
    private QuestionListener listener;
    private final IconButton okButton;
    private final MessageLabel titleLabel;
    private final MessageLabel2 messageLabel;

    public QuestionDialog() {
        setWidth(300);

        // The button is created first so its click handler can be attached, but it is only placed,
        // below the labels, by addFlowRow.
        okButton = createLabel(Assets.getInstance().useAccountIcon, "NA", true, false);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        titleLabel = addTextItem("NA");
        addDefaultSpacer();

        // The message label uses the message font.
        messageLabel = addCheckItem("NA", Assets.getInstance().messageFont);

        addDefaultSpacer();
        addFlowRow(okButton);

        finishLayout();
    }

    @Override
    public void resize(float ww, float hh, float hud) {
        // Offsets the dialog by half the difference between ww, hh and its own getWidth(),
        // getHeight().
        setPosition(
                (ww - getWidth()) / 2,
                (hh - getHeight()) / 2
        );
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public void setTexts(String title, String message, String ok) {
        // The message label's field is aligned before the new text is set.
        Units.alignText(messageLabel.getField());
        titleLabel.setText(title);
        messageLabel.setText(message);

        okButton.setCaption(ok);
    }

    /**
     * Builds three string keys from the given key. For example, key "Save" reads "qSaveT" for the
     * title, "qSave" for the message and the shared "qOk" for the button caption.
     */
    public void showQuestion(String key) {
        setTexts(
                Strings.get("q" + key + "T"),
                Strings.get("q" + key),
                Strings.get("qOk")
        );
    }

    public static abstract class QuestionListener {
        public void onConfirm() {
        }
    }
}
