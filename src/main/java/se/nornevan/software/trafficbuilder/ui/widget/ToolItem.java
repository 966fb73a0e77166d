/*
 * A pressable item: a BaseGroup with its own press listener. A press tints the item through
 * applyPressedColor and calls onHoverStart; the release over the item calls onHoverEnd, and
 * sliding off while pressed calls onHoverCancel, both restoring the normal tint unless the item is
 * checked or active. Drawing first runs the shape hooks (background, selection, overlay), whose
 * Painter shapes are flushed with the batch paused, then the children.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.graphics.Painter;
import se.nornevan.software.trafficbuilder.ui.render.Highlights;

public class ToolItem extends BaseGroup {
    private boolean held;
    private boolean checked;
    private boolean active;
    private boolean enabled = true;

    public ToolItem() {
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!super.touchDown(event, x, y, pointer, button)) return false;
                held = true;
                refreshColor();
                onHoverStart();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (held && !isPressed()) {
                    held = false;
                    refreshColor();
                    onHoverCancel();
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                boolean released = held && pointer == getPressedPointer();
                super.touchUp(event, x, y, pointer, button);
                if (!released) return;
                held = false;
                refreshColor();
                onHoverEnd();
            }
        });
    }

    /** Whether a finger is down on the item and has not slid off. */
    public boolean isPressed() {
        return held;
    }

    /** Checked, or lit by the tool it starts (setActive): a tap on it then closes that tool. */
    public boolean isChecked() {
        return checked || active;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshColor();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        refreshColor();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A disabled item takes no input. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        refreshColor();
    }

    /** Applies the pressed tint while held, checked or active, and the normal tint otherwise. */
    protected void refreshColor() {
        if (held || checked || active) applyPressedColor();
        else applyNormalColor();
    }

    protected void applyPressedColor() {
    }

    protected void applyNormalColor() {
    }

    protected void onHoverStart() {
    }

    protected void onHoverEnd() {
    }

    protected void onHoverCancel() {
    }

    /** Queues shapes under the item, e.g. Painter.fillRect. */
    protected void drawBackground() {
    }

    /** Queues shapes around the item, e.g. Painter.strokeRect. */
    protected void drawSelection() {
    }

    /** Runs with the batch paused, after the other shape hooks; Painter.flush draws the queue. */
    protected void drawOverlay() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawBackground();
        drawSelection();
        Highlights.draw();
        if (Painter.hasPending()) {
            batch.end();
            Painter.setProjection(batch.getProjectionMatrix());
            drawOverlay();
            Painter.flush();
            batch.begin();
        } else {
            drawOverlay();
        }
        super.draw(batch, parentAlpha);
    }
}
