/*
 * A ButtonSelector for the signal pickers: its list is set with setButtonList and read back
 * with getButtonList, and an ItemListener can be told of each toggled item. Subclasses keep
 * their face button in step with the checked items themselves.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.lights.selector.ItemListener;

public class PopupSelector<T extends Actor> extends ButtonSelector<T> {

    public PopupSelector(Actor button, int width) {
        super(button, width);
    }

    /** Replace the listeners by one that reports every toggled item to this ItemListener. */
    public void setItemListener(final ItemListener<T> listener) {
        setSelectionListener(listener == null ? null : new SelectionListener<T>() {
            @Override
            public void onSelectionChanged(T item, boolean checked) {
                listener.onItemToggled(item, checked);
            }
        });
    }
}
