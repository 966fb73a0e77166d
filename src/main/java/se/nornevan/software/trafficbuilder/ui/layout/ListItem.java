/*
 * Base for one entry in a BaseScreen list: layoutItems asks each visible item for getHeight and
 * passes it a y through setY. Changing visibility relayouts the owning screen at once.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

public abstract class ListItem {
    protected final BaseScreen list;
    private boolean visible = true;

    ListItem(final BaseScreen list) {
        this.list = list;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        list.layoutItems();
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract float getHeight();
    public abstract void setY(float y);
}
