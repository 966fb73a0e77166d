/*
 * Builds a narrow panel of four icon buttons and forwards each button's click to one
 * ControlListener. Each ClickListener reads the listener field when the click happens, so a
 * listener set after construction still receives clicks, and clicks are ignored while it is null.
 * The buttons are stacked with addCenteredRow, and resize places the panel with alignLeft.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class ControlPanel extends BaseScreen {

    /**
     * An interface, so an implementer must provide all four callbacks, one for each button.
     */
    public interface ControlListener {
        void onMenu();
        void onPlay();
        void onMapSettings();
        void onRecenter();
    }

    /**
     * Starts as null and may be replaced at any time by setListener. Every click handler checks it
     * for null before calling it.
     */
    private ControlPanel.ControlListener listener;
    private final IconButton recenterButton;
    private final IconButton menuButton;
    private final IconButton playButton;
    private final IconButton mapSettingsButton;

    /**
     * The buttons are created in one order and handed to addCenteredRow() in another: menu, play,
     * recenter, then map settings. Reordering the addCenteredRow() calls changes only the add
     * order, not which callback each button fires.
     */
    public ControlPanel() {
        // The width is fixed before any button is created or added, so the rows are laid out
        // against 80.
        setWidth(80);

        recenterButton = createLabel(Assets.getInstance().recenterIcon, Strings.get("im_recenter"), true, false);
        recenterButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // With no listener set, the click is dropped without error.
                if (listener != null) {
                    listener.onRecenter();
                }
            }
        });
        menuButton = createLabel(Assets.getInstance().menuIcon, Strings.get("im_menu"), true, false);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onMenu();
                }
            }
        });
        playButton = createLabel(Assets.getInstance().playIcon, Strings.get("im_play"), true, false);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });
        mapSettingsButton = createLabel(Assets.getInstance().mapSettingsIcon, Strings.get("im_mapsettings"), true, false);
        mapSettingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onMapSettings();
                }
            }
        });
        addCenteredRow(menuButton);
        addCenteredRow(playButton);
        addCenteredRow(recenterButton);
        addCenteredRow(mapSettingsButton);
        refreshLayout();
    }

    /**
     * The width and height passed in are the available area. The panel's own size stays as set in
     * the constructor.
     */
    @Override
    public void resize(float width, float height, float scale) {
        alignLeft(width, height, scale);
    }

    /**
     * Replaces any earlier listener. Passing null turns all four buttons into no-ops.
     */
    public void setListener(final ControlPanel.ControlListener controlListener) {
        this.listener = controlListener;
    }

}
