/*
 * A blank list entry of fixed height with no actor, so setY has nothing to move.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

public class SpacerItem extends ListItem {
    private final float height;

    SpacerItem(final BaseScreen list, final float height) {
        super(list);

        this.height = height;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setY(float y) {

    }
}
