/*
 * Builds the pause menu: a title text, a row holding the settings button, and a row of three
 * action buttons whose first slot switches between exit and build. Each button forwards its click
 * to one PauseListener method when a listener is set, and clicks are ignored before that. The
 * constructor appends rows in a fixed order and refreshes the layout. After that, updateButtons
 * only swaps the action row's contents, and resize centres the menu instead of using the base
 * sizing.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

/**
 * The pause menu
 */
public class PauseMenu extends BaseScreen {

    private PauseListener listener;

    private final IconButton exitButton;
    private final IconButton continueButton;
    private final IconButton restartButton;
    private final IconButton buildButton;
    private final IconButton settingsButton;

    private final ButtonGroup buttonGroup;
    
    /**
     * Constructor
     */
    public PauseMenu() {
        exitButton = createLabel(Assets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    if (listener != null) {
                        listener.onExit();
                    }
                }
            }
        );

        continueButton = createLabel(Assets.getInstance().continueIcon, Strings.get("im_continue"), true, false);
        continueButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onContinue();
                    }
                }
            }
        );

        restartButton = createLabel(Assets.getInstance().restartIcon, Strings.get("im_restart"), true, false);
        restartButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onRestart();
                    }
                }
            }
        );

        buildButton = createLabel(Assets.getInstance().buildIcon, Strings.get("im_build"), true, false);
        buildButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onBuild();
                    }
                }
            }
        );

        settingsButton = createLabel(Assets.getInstance().settingsIcon, Strings.get("mm_settings"), true, false);
        settingsButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    if (listener != null) {
                        listener.onSettings();
                    }
                }
            }
        );

        // Rows are appended in call order: title, spacer, settings row, action row, then a
        // trailing spacer.
        addTextItem(Strings.get("im_options"));
        addDefaultSpacer();
        addFlowRow(settingsButton);

        // Kept so updateButtons can replace only this row; it starts with exit in the first slot.
        buttonGroup = addFlowRow(exitButton, continueButton, restartButton);

        addDefaultSpacer();
        refreshLayout();
    }


    public void updateButtons(final boolean inGame) {

        // inGame true gives build, continue, restart; false gives exit, continue, restart.
        // Continue and restart are always kept, so the row always holds three buttons.
        buttonGroup.replaceItems(inGame ? buildButton : exitButton, continueButton, restartButton);
    }


    @Override
    public void resize(final float w, final float standardSize, final float p) {
        // Centres on the given width instead of calling super.resize, so any sizing the base class
        // does there is skipped for this menu.
        centerOn(w, standardSize, p);
    }
    
    
    public interface PauseListener {
        void onExit();

        void onContinue();

        void onRestart();

        void onBuild();

        void onSettings();
    }


    /**
     * Replaces any earlier listener; null silences all five buttons.
     */
    public void setListener(final PauseListener l) {
        this.listener = l;
    }

}
