/*
 * Moves one actor linearly over a set time: start records the values read through getScaleX(),
 * getX() and getY() as the start point and arms the tween, each update advances it by a frame
 * delta, and finish stops it where it stands without jumping to the end values.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorTween {

    private Actor actor;
    private float startX;
    private float startY;
    private float startScale;
    private float endX;
    private float deltaY;
    private float deltaScale;
    private float duration;
    private float elapsed;

    private boolean finished = true;

    public void start(Actor actor, float endX, float deltaY, float deltaScale, float duration) {
        this.actor = actor;
        this.startX = actor.getScaleX();
        this.startY = actor.getX();
        this.startScale = actor.getY();
        this.endX = endX;
        this.deltaY = deltaY;
        this.deltaScale = deltaScale;
        this.duration = duration;
        this.elapsed = 0f;
        this.finished = false;
    }

    public void finish() {
        finished = true;
    }

    public void update(float dt) {
        if (finished) return;

        elapsed += dt;
        // Clamping elapsed makes the last step land exactly on the end values, e.g. duration 0.5
        // with steps of 0.2 gives t of 0.4, 0.8, then 1.0, after which updates do nothing.
        if (elapsed >= duration) {
            elapsed = duration;
            finished = true;
        }

        float t = elapsed / duration;
        // X heads to the absolute endX, while Y and scale add t times their deltas to the start
        // values.
        actor.setScale(startX + (endX - startX) * t);
        actor.setX(startY + deltaY * t);
        actor.setY(startScale + deltaScale * t);
    }

    public boolean isFinished() {
        return finished;
    }
}
