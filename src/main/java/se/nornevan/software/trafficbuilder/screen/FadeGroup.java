/*
 * Draws a black rectangle over its own bounds after its children, using an alpha that act()
 * animates over two seconds of summed frame time. startFade restarts the timer and takes alpha
 * from 1 down to 0; stopFade ends the animation and leaves the cover fully opaque.
 */
package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

/**
 * Container that fades in and out
 */
public class FadeGroup extends BaseGroup {
    private boolean fading;
    private float elapsed;
    private float alpha;
    private boolean fadingIn;

    public FadeGroup() {
        elapsed = 0;
        alpha = 1;

        setClip(false);
        setTransform(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (fading) {
            elapsed += delta;
            // Elapsed time is clamped at 2, so the fade ends exactly. For example, elapsed 0.5
            // while fading out gives alpha 0.75.
            if (elapsed >= 2) {
                elapsed = 2;
                fading = false;
            }

            if (fadingIn) {
                alpha = elapsed / 2;
            }
            else {
                alpha = 1 - elapsed / 2;
            }
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Once alpha reaches 0, the rectangle is not drawn at all.
        if (alpha > 0) {
            batch.setColor(0, 0, 0, alpha);
            batch.draw(Assets.getInstance().pixel, getX(), getY(), getWidth(), getHeight());
        }
    }

    public void stopFade() {
        fading = false;
        alpha = 1;
    }

    public void startFade() {
        fading = true;
        alpha = 1;
        fadingIn = false;
        elapsed = 0;
    }
}
