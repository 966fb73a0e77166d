/*
 * The scene2d Stage that GameView is built on. GameView overrides the mouse-wheel hook in its
 * one-argument form, scrolled(int), which Stage no longer has: Stage's scrolled(float, float)
 * hands the vertical amount to it, and its default goes back to the Stage's own handling.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class BaseStage extends Stage {

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return scrolled(Math.round(amountY));
    }

    /** The wheel turned by amount steps, positive away from the user. */
    public boolean scrolled(int amount) {
        return super.scrolled(0, amount);
    }
}
