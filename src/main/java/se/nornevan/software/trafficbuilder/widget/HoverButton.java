/*
 * A step button that reports clicks to its ClickListener: once when a press is released over it,
 * and again and again while it is held (after a short delay), so holding the plus or minus of a
 * slider keeps stepping. A press that slides off ends the hover just as a release does.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

public class HoverButton extends ToolItem {
    private static final float REPEAT_DELAY = 0.4f;
    private static final float REPEAT_INTERVAL = 0.1f;

    public interface ClickListener {
        void onClick(HoverButton button);
    }

    private ClickListener clickListener;
    private float heldTime;
    private int repeats;

    public HoverButton() {
        addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                heldTime = 0;
                repeats = 0;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A hold that already repeated has given its clicks; the release adds none.
                if (repeats == 0) fireClick();
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isPressed()) return;

        heldTime += delta;
        // At most one repeat a frame, each REPEAT_INTERVAL after the delay.
        if (heldTime >= REPEAT_DELAY + repeats * REPEAT_INTERVAL) {
            repeats++;
            fireClick();
        }
    }

    @Override
    protected void onHoverCancel() {
        onHoverEnd();
    }

    private void fireClick() {
        if (clickListener != null && isEnabled()) clickListener.onClick(this);
    }
}
