/*
 * A dialog screen with one OK button and a message line. A click on OK calls whichever
 * ConfirmListener was last set, and does nothing while none is set.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel2;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ConfirmDialog extends BaseScreen {

    private final IconButton okButton;
    private final MessageLabel2 valueLabel;
        private ConfirmListener confirmListener;

    public ConfirmDialog() {

        setWidth(300f);

        okButton    = createLabel(Assets.getInstance().okIcon,    Strings.get("mm_ok"),      true,
                false);

        okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        addDefaultSpacer();
        valueLabel = addCheckItem("NA", Assets.getInstance().labelStyle);
        addDefaultSpacer();

        addFlowRow(new Actor[]{okButton});

        // Layout is refreshed once, after every item and the button row have been added.
        refreshLayout();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setValue(String value) {
        // The label's current text goes to Units.alignText before the new text replaces it.
        Units.alignText(valueLabel.getField());
        valueLabel.setText(value);
    }

    /**
     * An abstract class rather than an interface, with a no-op onConfirm, so a subclass overrides
     * only what it needs.
     */
    public static abstract class ConfirmListener {
        public void onConfirm() {
        }
    }
}
