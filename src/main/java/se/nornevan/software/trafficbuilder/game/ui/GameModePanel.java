package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b_2;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameMode;

/**
 * Lists the game modes of one controller type. Button arrays are built once per type and reused.
 */
public class GameModePanel extends BaseScreen {

    public static abstract class GameModeListener {
        public void onModeSelected(final GameMode mode) {}
    }

    private class GameModeButton extends MenuButton {

        private final GameMode mode;

        public GameModeButton(final GameMode modeInfo) {
            super(modeInfo.getName());
            this.mode = modeInfo;
            a(new d() {
                @Override
                public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                    // The listener is looked up on click, not captured, so cached buttons follow
                    // later setListener calls.
                    if (listener != null) {
                        listener.onModeSelected(mode);
                    }
                }
            });
        }
    }

    private GameModePanel.GameModeListener listener;
    private final ButtonGroup modeList;
    private final Map<ControllerType, b_2[]> buttonCache = new HashMap<ControllerType, b_2[]>();

    public GameModePanel() {
        a(Strings.get("gm_selectgamemode"), new b_2[0]);
        Q();
        modeList = addRow();
        Q();
        W();
    }

    @Override
    public void a(float width, float height, float scale) {
        e(width, height, scale);
    }

    /**
     * This replaces the row content with the cached or newly built buttons for the given type.
     */
    public void showModes(final ControllerType controllerType) {
        final b_2[] modes = buildButtons(controllerType);
        modeList.b(modes);
    }

    /**
     * The cache is keyed by controller type. Once built, the array is returned as-is, so later
     * changes to getModes() for that type are not picked up. An empty modes array yields an empty
     * row.
     */
    private b_2[] buildButtons(final ControllerType controllerType) {
        b_2[] cached = buttonCache.get(controllerType);
        if (cached != null) {
            return cached;
        }
        b_2[] buttons = new b_2[controllerType.getModes().length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new GameModeButton(controllerType.getModes()[i]);
            // Every button uses the panel's k() less 10, taken when the button is built.
            buttons[i].c(k() - 10.0f, 60);
        }
        buttonCache.put(controllerType, buttons);
        return buttons;
    }

    public void setListener(final GameModePanel.GameModeListener gameModeListener) {
        this.listener = gameModeListener;
    }

}
