/*
 * Owns the routing of touch and key input to the game. dispose, called when the app's services
 * close, detaches the game's input processor so no event reaches a screen that is gone.
 */
package se.nornevan.software.trafficbuilder.controlled.input;

import com.badlogic.gdx.Gdx;

public class InputManager {
    private static InputManager instance;

    private InputManager() {
    }

    public static InputManager getInstance() {
        if (instance == null) {
            instance = new InputManager();
        }
        return instance;
    }

    public void dispose() {
        if (Gdx.input != null) {
            Gdx.input.setInputProcessor(null);
        }
        instance = null;
    }
}
