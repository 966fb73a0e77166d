/*
 * Builds a narrow light menu with two buttons that forward clicks to a LightListener, a toggle for
 * the Game cons-visible setting, and a red button that also forwards. The constructor creates
 * every button once and starts a flow row with only the phaser and connected buttons. After that,
 * updateButtons rebuilds the row contents from the reused buttonPool list, and resetState re-syncs
 * the toggle from Game. The forwarding buttons do nothing while no listener is set, but the toggle
 * works without one.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.entity.LightType;

/**
 * The light panel menu
 */
public class LightPanel extends BaseScreen {

    /**
     * Receives phaser, connected and red clicks; it is null until setListener runs, and each of
     * those handlers checks for null so earlier clicks are ignored.
     */
    private LightListener listener;
    /**
     * Scratch list reused by updateButtons to collect the row; it holds Actor rather than
     * IconButton so the divider image can sit among the buttons, and newArray supplies the typed
     * array that toTypedArray fills.
     */
    private final TypedList<com.badlogic.gdx.scenes.scene2d.Actor> buttonPool = new TypedList<com.badlogic.gdx.scenes.scene2d.Actor>() {
        @Override
        protected com.badlogic.gdx.scenes.scene2d.Actor[] newArray(final int size) {
            return new com.badlogic.gdx.scenes.scene2d.Actor[size];
        }
    };

    private final IconButton phaserButton;
    private final IconButton connectedButton;

    private final IconButton consVisButton;
    private final IconButton redButton;
    private final com.badlogic.gdx.scenes.scene2d.Actor divider;

    private final ButtonGroup buttonGroup;

    /**
     * Constructor
     */
    public LightPanel() {
        setWidth(80);

        // The phaser and connected buttons take both icon and label text from their matching
        // LightType entries.
        phaserButton = createLabel(LightType.LIGHT_PHASER.getIcon(), LightType.LIGHT_PHASER.getName(), true, false);
        phaserButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onPhaser();
                    }
                }
            }
        );

        connectedButton = createLabel(LightType.LIGHT_CONNECTED_BUTTON.getIcon(), LightType.LIGHT_CONNECTED_BUTTON.getName(), true, false);
        connectedButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }
        );

        consVisButton = createLabel(Assets.getInstance().consVisIcon, Strings.get("plbp_consvis"), true, false);
        consVisButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    // The checked state is flipped by hand on each click, then the new state is
                    // pushed to Game and the settings are saved.
                    consVisButton.setChecked(!consVisButton.isChecked());
                    Game.getInstance().setConsVisible(consVisButton.isChecked());
                    Game.getInstance().saveSettings();
                }
            }
        );

        redButton = createLabel(Assets.getInstance().settingsPanel, Strings.get("plbp_red"), true, false);
        redButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onRed();
                    }
                }
            }
        );

        // Divider placed between the connected button and the toggle by updateButtons; it is 10
        // narrower than the 80-wide panel (70 by 2) and drawn at half opacity.
        divider = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().dividerLine);
        divider.setSize(getWidth() - 10, 2);
        divider.setColor(1f, 1f, 1f, 0.5f);

        // Only phaser and connected are shown at first; the divider, toggle and red button join
        // the row once updateButtons runs.
        buttonGroup = addFlowRow(phaserButton, connectedButton);

        refreshLayout();
    }


    @Override
    public void resetState() {
        super.resetState();

        // Re-reads the Game setting so the toggle matches it after a reset, even if it was changed
        // elsewhere.
        consVisButton.setChecked(Game.getInstance().isConsVisible());
    }


    /**
     * Update the visible main buttons. The connected, visibility and red
     * buttons are always visible.
     */
    public void updateButtons(
        final boolean showPhaser
    ) {
        // Cleared first so repeated calls never append to an earlier list. Row order is phaser
        // (only if showPhaser), connected, divider, toggle, red: four actors when showPhaser is
        // false, five when true.
        buttonPool.clear();

        if (showPhaser) {
            buttonPool.add(phaserButton);
        }
        buttonPool.add(connectedButton);
        buttonPool.add(divider);
        buttonPool.add(consVisButton);
        buttonPool.add(redButton);

        buttonGroup.replaceItems(buttonPool.toTypedArray());
    }


    public interface LightListener {
        void onConnected();
        void onPhaser();
        void onRed();
    }


    /**
     * Replaces any earlier listener; passing null turns the three forwarding buttons into no-ops.
     */
    public void setListener(final LightListener l) {
        this.listener = l;
    }


    public IconButton getPhaserButton() {
        return phaserButton;
    }
    
    public IconButton getConnectedButton() {
        return connectedButton;
    }
}
