/*
 * Builds a pause screen whose five icon buttons each forward a click to one PauseListener, with a
 * title row and a trailing spacer that stay hidden until setTitle is called. The constructor
 * creates each button with its click handler, stacks the rows through the BaseScreen builders, and
 * lays them out once at the end. Every call to resetState hides the title rows again and calls
 * setChecked(false) on the save button, while setTitle shows them and calls setChecked(false) on
 * both save and restart. If no listener has been set, every button click does nothing.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.SpacerItem;

public class PauseMenu2 extends BaseScreen {

    private final IconButton exitButton;
    /**
     * Unlike the other buttons, this one is built at the field declaration, so it already exists
     * when the constructor body attaches its handler; its caption comes from the "im_clone" key.
     */
    private final IconButton restartButton = createLabel(Assets.getInstance().restartIcon, Strings.get("im_clone"), true, false);
    private final IconButton saveButton;
    private final IconButton continueButton;
    private final IconButton settingsButton;
    private final TextLabel titleLabel;
    private final ButtonGroup optionsFrame;
    private final SpacerItem footerFrame;


    /**
     * Set only through setListener and may stay null, which is why every handler checks it before
     * calling.
     */
    private PauseListener listener;

    public PauseMenu2() {
        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A restart click reaches the listener only while isChecked() on this button
                // returns false.
                if (listener != null && !restartButton.isChecked()) {
                    listener.onRestart();
                }
            }
        });

        exitButton = createLabel(Assets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        saveButton = createLabel(Assets.getInstance().saveIcon, Strings.get("im_save"), true, false);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && !saveButton.isChecked()) {
                    // setChecked(true) runs before onSave, so whatever it sets is already in place
                    // while the listener handles the save; resetState calls setChecked(false) again
                    // the next time the screen appears.
                    saveButton.setChecked(true);
                    listener.onSave();
                }
            }
        });

        continueButton = createLabel(Assets.getInstance().continueIcon, Strings.get("im_continue"), true, false);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });

        settingsButton = createLabel(Assets.getInstance().settingsIcon, Strings.get("mm_settings"), true, false);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSettings();
                }
            }
        });

        // The "NA" text is only a placeholder until setTitle replaces it; setWidth and fitToWidth
        // both receive this screen's getWidth().
        titleLabel = new TextLabel("NA", Assets.getInstance().titleStyle);
        titleLabel.setWidth(getWidth());
        titleLabel.fitToWidth(getWidth());
        titleLabel.setAlignment(1);

        // The rows are added in this order, and the handles returned for the title row and the
        // final spacer are kept so their visibility can be switched later.
        addTextItem(Strings.get("im_options"), new Actor[0]);
        addFlowRow(new Actor[]{settingsButton});
        addFlowRow(new Actor[]{saveButton, restartButton});
        addFlowRow(new Actor[]{exitButton, continueButton});
        addDefaultSpacer();
        optionsFrame = addCenteredRow(titleLabel);
        footerFrame = addDefaultSpacer();

        // Runs once, after every row has been added.
        refreshLayout();
    }

    @Override
    public void resize(float refX, float refY, float alignWidth) {
        centerOn(refX, refY, alignWidth);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Each show calls setChecked(false) on the save button again and hides the title and
        // footer rows until setTitle is called.
        saveButton.setChecked(false);
        optionsFrame.setVisible(false);
        footerFrame.setVisible(false);
    }

    public void setListener(PauseListener listener) {
        this.listener = listener;
    }

    /**
     * Calls setChecked(true) on both buttons, which is the opposite of what disableSaveAndRestart
     * does; nothing in this class calls it.
     */
    public void enableSaveAndRestart() {
        saveButton.setChecked(true);
        restartButton.setChecked(true);
    }

    private void disableSaveAndRestart() {
        saveButton.setChecked(false);
        restartButton.setChecked(false);
    }

    /**
     * The argument is a Strings key, not display text. Calling this also calls setChecked(false)
     * on save and restart and shows the title and footer rows that resetState hid.
     */
    public void setTitle(String title) {
        disableSaveAndRestart();
        titleLabel.setText(Strings.get(title));
        optionsFrame.setVisible(true);
        footerFrame.setVisible(true);
    }

    public interface PauseListener {

        void onExit();

        void onSave();

        void onRestart();

        void onContinue();

        void onSettings();
    }
}
