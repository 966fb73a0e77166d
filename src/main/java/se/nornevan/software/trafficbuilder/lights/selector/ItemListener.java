/*
 * Told by a PopupSelector each time a click checks or unchecks one of its items.
 */
package se.nornevan.software.trafficbuilder.lights.selector;

public abstract class ItemListener<T> {

    /**
     * @param item the clicked item
     * @param checked its state after the click
     */
    public abstract void onItemToggled(T item, boolean checked);
}
