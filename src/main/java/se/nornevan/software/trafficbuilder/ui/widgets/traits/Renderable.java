/*
 * A row of a selectable list that draws itself selected or not, and knows its position in the
 * list, by which a list reports and restores the choice.
 */
package se.nornevan.software.trafficbuilder.ui.widgets.traits;

public interface Renderable {

    boolean isSelected();

    void setSelected(boolean selected);

    /** Position of the row in its list. */
    int getIndex();
}
