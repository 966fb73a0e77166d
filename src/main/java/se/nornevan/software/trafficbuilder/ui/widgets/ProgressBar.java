/*
 * A group that, after the superclass draw, paints an opaque rectangle with the shared fill texture
 * whose extent depends on the value given to setProgress; GameView sets that value to the raw
 * window height.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class ProgressBar extends BaseGroup {
    /**
     * Read only by the draw override.
     */
    private float progress;

    public ProgressBar() {
        setClip(false);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.setColor(0, 0, 0, 1);
        // Black fill from the top of this group up to the set height
        batch.draw(Assets.getInstance().fill, 0, getHeight(), getWidth(), progress - getHeight());
    }
}
