/*
 * One row of a Popup. Its actors flow from left to right in lines that fit the row's width, each
 * line centred; lines stack upwards, so in a narrow row the first actor ends at the bottom. The
 * row takes the height of its lines. setChildren swaps the actors and lays the row out again.
 */
package se.nornevan.software.trafficbuilder.game.widget.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class PopupRow extends BaseGroup {
    private static final float SPACING = 5;

    private final Array<Actor> items = new Array<Actor>();

    public PopupRow(Actor... actors) {
        setChildren(actors);
    }

    public void setChildren(Actor... actors) {
        items.clear();
        clearChildren();
        for (Actor actor : actors) {
            items.add(actor);
            addActor(actor);
        }
        arrange(getWidth());
    }

    /** Lays the actors out in lines within the width and sets the row's size. */
    public void arrange(float width) {
        float y = 0;
        int lineStart = 0;
        while (lineStart < items.size) {
            // Take as many actors as fit; a line holds at least one.
            float lineWidth = items.get(lineStart).getWidth();
            float lineHeight = items.get(lineStart).getHeight();
            int lineEnd = lineStart + 1;
            while (lineEnd < items.size
                    && lineWidth + SPACING + items.get(lineEnd).getWidth() <= width) {
                lineWidth += SPACING + items.get(lineEnd).getWidth();
                lineHeight = Math.max(lineHeight, items.get(lineEnd).getHeight());
                lineEnd++;
            }

            float x = (width - lineWidth) / 2;
            for (int i = lineStart; i < lineEnd; i++) {
                Actor actor = items.get(i);
                actor.setPosition((int) x, (int) (y + (lineHeight - actor.getHeight()) / 2));
                x += actor.getWidth() + SPACING;
            }

            y += lineHeight + SPACING;
            lineStart = lineEnd;
        }
        setSize(width, items.size == 0 ? 0 : y - SPACING);
    }
}
