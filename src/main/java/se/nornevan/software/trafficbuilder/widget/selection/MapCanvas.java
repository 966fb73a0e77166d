/*
 * Shows the root of one selection group at a time over a backdrop inside the anchor. onIndicator
 * first detaches whatever is shown, then sizes and places the new root beside its group and
 * scrolls its list to the focused choice. After that it adds the backdrop and the root to the
 * anchor. A touch on the backdrop detaches both. reposition reads the backdrop's getHeight(), so
 * position should run before the first onIndicator.
 */
package se.nornevan.software.trafficbuilder.widget.selection;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.Units;

/**
 * Shows the indicator of a selection group inside an anchor group,
 * on top of a backdrop that detaches it again when touched.
 */
public class MapCanvas extends SelectionGroup.IndicatorListener {

    /** the indicator that we're currently attaching */
    private Actor target;
    /** the selection group the current indicator belongs to */
    private SelectionGroup<?> group;
    /** the group the indicator is shown in */
    private final Table anchor;

    /** backdrop that detaches the indicator when touched */
    private final Actor indicator;

	public MapCanvas(Table anchor) {
        this.anchor = anchor;
        indicator = new Image();
        indicator.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int i, int button) {
                detach(target);
                // Returning false means this listener does not claim the touch.
                return false;
            }
        });
	}

    /**
     * Size the backdrop, align it with the anchor and place the
     * current indicator again.
     * @param x width of the backdrop
     * @param y height of the backdrop
     * @param z not used
     */
    public void position(float x, float y, float z) {
        indicator.setSize(x, y);
        // The backdrop is offset by minus the anchor's getX() and getY(), which cancels the
        // anchor's own offset.
        indicator.setPosition(-anchor.getX(), -anchor.getY());

        reposition();
    }

    private void reposition() {
        if (target != null) {
            // leave room above and below the indicator
            float height = Math.min(group.getItemsHeight(), indicator.getHeight() - 40);
            target.setSize(group.getWidth(), height);
            float configLength = Units.getStageY(group);
            float selfLength = Units.getStageY(anchor);
            // When the list would run past the backdrop from the group's stage y, it is centered
            // instead (backdrop 200, height 160 gives 20). Subtracting the anchor's stage y then
            // makes the value relative to the anchor.
            if (configLength + height > indicator.getHeight()) {
                configLength = (indicator.getHeight() - height) / 2;
                if (configLength + selfLength < 0) configLength = (indicator.getHeight() - height) / 2;
            }
            target.setPosition(group.getX(), configLength - selfLength);
        }
    }

    /**
	 * Detach the previous indicator and show the given one
	 * next to its selection group.
	 * 
	 * @param group
	 * 		the selection group that was clicked
	 * @param indicator
	 * 		the indicator of that group
	 */
    @Override
    public void onIndicator(SelectionGroup<?> group, Actor indicator) {
        detach(target);
        this.group = group;
        this.target = indicator;
        if (this.target != null) {
            reposition();
            // Runs after reposition, so the scroll is worked out against the size that reposition
            // just set.
            this.group.updateIndicator();
            anchor.addActor(this.indicator);
            anchor.addActor(target);
        }

    }

    /**
     * Detach the current indicator and the backdrop from the anchor.
     * @param actor not used
     */
    public void detach(Actor actor) {
        // With nothing shown this does nothing. group is kept, but reposition checks target first,
        // so an old group is never used.
        if (target != null) {
            anchor.removeActor(indicator);
            anchor.removeActor(target);
            target = null;
        }
    }
}
