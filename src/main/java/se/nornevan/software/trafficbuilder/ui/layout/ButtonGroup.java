/*
 * Holds a set of actors in one group and reports their stacked height to BaseScreen as a list
 * item. layoutRows wraps actors into rows no wider than the screen's getWidth() and spreads each
 * row over equal slots. addItem keeps actors where they already sit and raises the height to cover
 * them. replaceItems clears the group, reruns the row wrapping and relayouts the screen.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ButtonGroup extends ListItem {
    private final com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
    /**
     * Running total, truncated to int at each addition.
     */
    private int rowsHeight = 0;
    private Actor[] items;

    /**
     * With deepLink true the group is added to the screen itself instead of to content.
     */
    ButtonGroup(final BaseScreen list, boolean deepLink) {
        super(list);

        if (deepLink) {
            list.addActor(group);
        }
        else {
            list.addContent(group);
        }
    }

    ButtonGroup(final BaseScreen list) {
        this(list, false);
    }

    public void layoutRows(final Actor... items) {
        int beginIndex = 0;
        float width = 0;
        float maxHeight = 0;

        for (int i = 0; i < items.length; i++) {
            // start a new row when the item does not fit in the current one
            if (items[i].getWidth() + width > list.getWidth()) {
                // Closes the row at i - 1; if the first item alone is wider than getWidth(), count
                // is 0 and nothing is placed for that range.
                layoutRow(items, beginIndex, i - 1);

                rowsHeight = (int)(rowsHeight + maxHeight);

                beginIndex = i;
                width = 0;
                maxHeight = 0;
            }
            maxHeight = Math.max(maxHeight, items[i].getHeight());
            width += items[i].getWidth();
        }

        // layout remaining items
        if (width > 0) {
            layoutRow(items, beginIndex, items.length - 1);
            rowsHeight = (int)(rowsHeight + maxHeight);
        }

        this.items = items;
    }

    public void replaceItems(Actor... items) {
        rowsHeight = 0;

        if (this.items != null) {
            // remove existing items
            for (int i = 0; i < this.items.length; i++) {
                if (!group.removeActor(this.items[i])) {
                    System.out.println("Failure to remove " + this.items[i].getClass().getSimpleName());
                }
            }
        }

        group.clearChildren();

        layoutRows(items);

        list.layoutItems();
    }

    private void layoutRow(final Actor[] items, int left, int right) {
        int count = right - left + 1;

        for (int i = 0; i < count; i++) {
            final Actor actor = items[i + left];

            // Each actor gets an equal slot of list.getWidth() / count: getWidth() 300 with three
            // actors gives 100, so a 60-wide actor at index 1 gets x = 20 + 100 = 120.
            float shift = list.getWidth() / count;
            float x = (shift - actor.getWidth()) / 2 + i * shift;

            actor.setPosition(x, rowsHeight);
            group.addActor(actor);
        }
    }

    public void addItem(Actor actor) {
        group.addActor(actor);
        // rowsHeight becomes the larger of itself and getY() + getHeight(), e.g. 0 against 5 + 40
        // gives 45.
        rowsHeight = (int)Math.max(rowsHeight, actor.getY() + actor.getHeight());
    }

    public void removeItem(Actor actor) {
        group.removeActor(actor);
    }

    @Override
    public float getHeight() {
        // rowsHeight is written into the group before its getHeight() is read, so the reported
        // height follows the last layout.
        group.setHeight(rowsHeight);
        return group.getHeight();
    }

    @Override
    public void setY(float y) {
        group.setY(y);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        group.setVisible(visible);
    }
}
