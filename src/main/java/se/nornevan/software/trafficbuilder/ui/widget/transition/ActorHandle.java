/*
 * The show and hide animation of one widget of a screen stage. The handle is an invisible actor
 * living in the stage, so its act runs every frame. Showing makes the widget visible and fades it
 * in; hiding puts the already removed widget back into the handle's parent for the fade-out and
 * removes it at the end. A new animation replaces one still running.
 */
package se.nornevan.software.trafficbuilder.ui.widget.transition;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ActorHandle extends Actor {
    private static final float DURATION = 0.2f;

    private Actor target;
    private boolean showing;
    private float elapsed;
    private Touchable targetTouchable;

    public ActorHandle() {
        setTouchable(Touchable.disabled);
    }

    public void animate(Actor actor, boolean show) {
        if (target != null && target != actor) finish();
        target = actor;
        showing = show;
        elapsed = 0;

        if (show) {
            restoreTouchable();
            actor.setVisible(true);
        }
        else if (actor.getParent() == null && getParent() != null) {
            Group parent = getParent();
            parent.addActor(actor);
            // A widget hidden again while it fades out keeps the touchable it had when shown.
            if (targetTouchable == null) targetTouchable = actor.getTouchable();
            actor.setTouchable(Touchable.disabled);
        }
        apply(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (target == null) return;
        elapsed += delta;
        if (elapsed >= DURATION) finish();
        else apply(elapsed / DURATION);
    }

    private void apply(float progress) {
        float alpha = Interpolation.fade.apply(showing ? progress : 1 - progress);
        target.getColor().a = alpha;
    }

    private void finish() {
        apply(1);
        if (!showing) {
            target.remove();
            target.getColor().a = 1;
        }
        restoreTouchable();
        target = null;
    }

    private void restoreTouchable() {
        if (target != null && targetTouchable != null) target.setTouchable(targetTouchable);
        targetTouchable = null;
    }
}
