/*
 * Something on screen that can be picked and shows whether it is: the rows of the signal editor.
 */
package se.nornevan.software.trafficbuilder.ui.widgets.traits;

public interface Selectable {

    boolean isSelected();

    void setSelected(boolean selected);
}
