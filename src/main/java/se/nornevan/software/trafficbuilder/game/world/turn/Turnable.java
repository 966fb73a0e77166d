/*
 * Contract for road nodes that can be active, report an angle, and show highlight arrows and path
 * lines.
 */
package se.nornevan.software.trafficbuilder.game.world.turn;

import com.badlogic.gdx.math.Vector2;

public interface Turnable {

    boolean isActive();

    float getAngle();

    void setHighlighted(boolean p_highlighted, boolean p_reverse);

    void setPathVisible(boolean b, Vector2 turnable, Vector2 otherTurnable);

}
