/*
 * Presents a list of game-mode buttons for a chosen controller type and reports the picked
 * GameMode to a listener. showModes builds the buttons through buildButtons, which creates one
 * button per mode on the first request and reuses the cached array afterwards. The cached array
 * then replaces the contents of the single flow row.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameMode;

public class GameModePanel extends BaseScreen {

    /**
     * Its single callback has an empty default body, so subclasses may override it.
     */
    public static abstract class GameModeListener {
        public void onModeSelected(final GameMode mode) {}
    }

    /**
     * The button keeps the GameMode it was built for and reports that mode on click, through
     * whichever panel listener is set at that moment.
     */
    private class GameModeButton extends MenuButton {

        private final GameMode mode;

        public GameModeButton(final GameMode modeInfo) {
            super(modeInfo.getName());
            this.mode = modeInfo;
            addListener(new ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    if (listener != null) {
                        listener.onModeSelected(mode);
                    }
                }
            });
        }
    }

    private GameModePanel.GameModeListener listener;
    private final ButtonGroup modeList;
    /**
     * Keyed by controller type. Entries are never removed, so each type's buttons are built once
     * for the panel's lifetime.
     */
    private final Map<ControllerType, Actor[]> buttonCache = new HashMap<ControllerType, Actor[]>();

    public GameModePanel() {
        addTextItem(Strings.get("gm_selectgamemode"), new Actor[0]);
        addDefaultSpacer();
        // The empty row that showModes fills. It sits between two spacers below the title.
        modeList = addFlowRow();
        addDefaultSpacer();
        refreshLayout();
    }

    @Override
    public void resize(float width, float height, float scale) {
        centerOn(width, height, scale);
    }

    /**
     * Calling this again with a different type swaps the row contents. The same type reuses its
     * earlier button instances.
     */
    public void showModes(final ControllerType controllerType) {
        final Actor[] modes = buildButtons(controllerType);
        modeList.replaceItems(modes);
    }

    /**
     * A cache hit returns the same array object as before, with the sizes it was given then. A
     * type whose getModes() is empty yields an empty array, which is cached as well.
     */
    private Actor[] buildButtons(final ControllerType controllerType) {
        Actor[] cached = buttonCache.get(controllerType);
        if (cached != null) {
            return cached;
        }
        Actor[] buttons = new Actor[controllerType.getModes().length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new GameModeButton(controllerType.getModes()[i]);
            // Every button uses the panel's getWidth() less 10, taken when the button is built.
            buttons[i].setSize(getWidth() - 10.0f, 60);
        }
        buttonCache.put(controllerType, buttons);
        return buttons;
    }

    public void setListener(final GameModePanel.GameModeListener gameModeListener) {
        this.listener = gameModeListener;
    }

}
