/*
 * Animates a PANEL_COLOR pixel image over DURATION seconds. Its first value passed to
 * image.setSize grows from 0 to targetWidth or shrinks back, the image stays centered, and its
 * fourth color value is scaled by the same ratio. start sets the targets and arms the animation,
 * act(delta) advances it each frame, and finish fixes the end state; a fade-out ends by removing
 * this widget's parent from that parent's own parent. When animations are off or isVisible() is
 * false, start finishes at once.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

/**
 * An image that is faded in or out and scaled
 * along the x-axis.
 */
public class FadeScaleEffect extends BaseGroup {

    // duration of one fade, in seconds
    private static final float DURATION = 0.16f;

    private boolean fadeIn;
    private float targetWidth;
    private float targetHeight;
    private float elapsed = 0;

    private Actor image;
    private boolean animating = false;

    public FadeScaleEffect() {
        super();
        setClip(false);
        this.image = new Image(Assets.getInstance().pixel);
        image.setColor(Assets.PANEL_COLOR);
        addActor(image);
        startLayout();
    }
 
    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // While animating, act(delta) sets the image's size, so layout leaves it alone.
        if (!isAnimating()) image.setSize(getWidth(), getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animating) {
            elapsed += delta;

            float ratio = 0;

            // Reaching DURATION skips a last partial frame and lets finish set the end state. For
            // example, elapsed 0.08 fading in gives ratio 0.5, so the image gets half of
            // targetWidth and half of the fourth color value.
            if (elapsed >= DURATION) {
                elapsed = DURATION;
                finish();
                return;
            } else {
                if (fadeIn) ratio = elapsed/DURATION;
                else ratio = 1 - (elapsed/DURATION);
            }

            image.setSize(targetWidth * ratio,targetHeight);
            image.setPosition((getWidth() - image.getWidth())/2, (getHeight() - image.getHeight())/2);

            image.setColor(Assets.PANEL_COLOR.r, Assets.PANEL_COLOR.g, Assets.PANEL_COLOR.b, Assets.PANEL_COLOR.a * ratio);
        }
    }

    /**
     * Ends the animation; after fading out, the parent is
     * removed from its own parent.
     */
    private void finish() {
        animating = false;
        if (fadeIn) {
            image.setSize(targetWidth,targetHeight);
            image.setPosition(0, 0);
        }
        else if (getParent().getParent() != null) getParent().getParent().removeActor(getParent()); // remove completely now
        image.setColor(Assets.PANEL_COLOR); // restore the full color
    }
    
    /**
     * If this image in is transition.
     * 
     * @return if fading
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Start scaling the image in or out; ends at once when
     * animations are off or this widget is not visible.
     * @param targetWidth
     * @param targetHeight
     * @param fadeIn <code>true</code> to fade in, otherwise out
     */
    public void start(float targetWidth, float targetHeight, boolean fadeIn) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.fadeIn = fadeIn;
        animating = true;
        elapsed = 0;

        // The image starts where the first frame's ratio begins: 0 for a fade-in, full size for a
        // fade-out.
        if (fadeIn) image.setSize(0, 0);
        else image.setSize(this.targetWidth, this.targetHeight);

        // Skipping the animation still runs finish, so a fade-out removes the parent at once.
        if (!Game.ANIMATIONS_ENABLED || !isVisible()) {
            if (fadeIn) {
                playFadeIn();
            } else {
                playFadeOut();
            }
        }
    }

    /**
     * End the effect in the faded-in state.
     */
    public void playFadeIn() {
        fadeIn = true;
        finish();
    }

    /**
     * End the effect in the faded-out state.
     */
    public void playFadeOut() {
        fadeIn = false;
        finish();
    }
}
