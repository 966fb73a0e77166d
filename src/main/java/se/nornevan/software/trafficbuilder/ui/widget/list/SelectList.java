/*
 * An ItemList for dialogs: its items are set with setChoices, each shown by getLabel (which
 * subclasses override), a pick is reported to a SelectList.SelectionListener, and its open list is
 * shown by a ListOverlay.
 */
package se.nornevan.software.trafficbuilder.ui.widget.list;

import se.nornevan.software.trafficbuilder.widget.selection.ItemList;

public class SelectList<T> extends ItemList<T> {

    /** Told which item was picked. */
    public static abstract class SelectionListener<T> {
        public abstract void onSelected(T item);
    }

    public SelectList(int size) {
        super(size);
    }

    /** @return the text shown for this item; "NA" for null */
    public String getLabel(T item) {
        return item == null ? "NA" : item.toString();
    }

    @Override
    public String labelFor(T choice) {
        return getLabel(choice);
    }

    public void setSelectionListener(final SelectionListener<T> listener) {
        setChoiceListener(listener == null ? null : new ListListener<T>() {
            @Override
            public void onChoice(T selected) {
                listener.onSelected(selected);
            }
        });
    }
}
