/*
 * A grid of checkable choices (SelectOptions, colour swatches, signal rows...) found by id: an
 * item's id is its Identifiable id, otherwise its index. A click toggles the item under the
 * list's rules (single or multiple selection, a choice required or not) and reports it to the
 * owning selector; the setters used by code (select, setChecked...) change the state silently.
 * refresh() repaints the checked and enabled states and is the hook subclasses extend.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;
import se.nornevan.software.trafficbuilder.widget.selection.Selectable;

public class ButtonList<T extends Actor> extends BaseGroup {

    /** gap between two items */
    private static final float SPACING = 4;

    /** told about every change a click makes */
    public interface ChangeListener<T> {
        void onChanged(T item, boolean checked);
    }

    private final T[] items;
    private final boolean[] checked;

    private boolean singleSelection = true;
    private boolean selectionRequired = false;
    private boolean closeOnSelect = true;
    private boolean selectable = true;
    private boolean markSelected = true;
    private boolean enabled = true;

    private ChangeListener<T> changeListener;

    /**
     * @param items the choices, shown in this order
     * @param selectedId id of the item checked at first; -1 (or any unknown id) checks none
     */
    public ButtonList(T[] items, int selectedId) {
        this.items = items;
        this.checked = new boolean[items.length];
        setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onItemClicked(index);
                }
            });
            addActor(items[i]);
        }
        int index = indexOf(selectedId);
        if (index >= 0) checked[index] = true;
        layoutItems(0);
        // Not refresh(): a subclass's override may read state its owner sets after construction.
        repaint();
    }

    /**
     * Lay the items out in rows no wider than width (one row when width is 0), first item at the
     * top left, and size this list to fit them.
     */
    public void layoutItems(float width) {
        float rowWidth = 0, maxRowWidth = 0, rowHeight = 0, totalHeight = 0;
        // first pass: break into rows and find the total height
        int[] rowOf = new int[items.length];
        int row = 0;
        for (int i = 0; i < items.length; i++) {
            float w = items[i].getWidth();
            if (width > 0 && rowWidth > 0 && rowWidth + w > width) {
                totalHeight += rowHeight + SPACING;
                maxRowWidth = Math.max(maxRowWidth, rowWidth - SPACING);
                rowWidth = 0;
                rowHeight = 0;
                row++;
            }
            rowOf[i] = row;
            rowWidth += w + SPACING;
            rowHeight = Math.max(rowHeight, items[i].getHeight());
        }
        totalHeight += rowHeight;
        maxRowWidth = Math.max(maxRowWidth, rowWidth - SPACING);

        // second pass: place the rows from the top down
        float x = 0, top = totalHeight, currentRowHeight = 0;
        int currentRow = 0;
        for (int i = 0; i < items.length; i++) {
            if (rowOf[i] != currentRow) {
                top -= currentRowHeight + SPACING;
                x = 0;
                currentRowHeight = 0;
                currentRow = rowOf[i];
            }
            items[i].setPosition(x, top - items[i].getHeight());
            x += items[i].getWidth() + SPACING;
            currentRowHeight = Math.max(currentRowHeight, items[i].getHeight());
        }
        setSize(width > 0 ? width : Math.max(0, maxRowWidth), Math.max(0, totalHeight));
    }

    void setChangeListener(ChangeListener<T> listener) {
        this.changeListener = listener;
    }

    private void onItemClicked(int index) {
        if (!enabled) return;
        if (!selectable) {
            // plain buttons: report the press, keep no state
            notifyChanged(index, true);
            return;
        }
        if (checked[index]) {
            // the one choice of a single-selection list, or a required last choice, stays;
            // picking it again is reported as a choice
            if ((singleSelection || selectionRequired) && countChecked() == 1) {
                notifyChanged(index, true);
                return;
            }
            checked[index] = false;
            refresh();
            notifyChanged(index, false);
        } else {
            check(index);
            refresh();
            notifyChanged(index, true);
        }
    }

    private void notifyChanged(int index, boolean state) {
        if (changeListener != null) changeListener.onChanged(items[index], state);
    }

    private void check(int index) {
        if (singleSelection) {
            for (int i = 0; i < checked.length; i++) checked[i] = false;
        }
        checked[index] = true;
    }

    private int countChecked() {
        int n = 0;
        for (boolean c : checked) if (c) n++;
        return n;
    }

    private int indexOf(int id) {
        for (int i = 0; i < items.length; i++) {
            if (idOf(i) == id) return i;
        }
        return -1;
    }

    private int idOf(int index) {
        T item = items[index];
        return item instanceof Identifiable ? ((Identifiable) item).getId() : index;
    }

    /** Repaint the checked and enabled state of every item. */
    public void refresh() {
        repaint();
    }

    private void repaint() {
        for (int i = 0; i < items.length; i++) {
            boolean shown = markSelected && checked[i];
            T item = items[i];
            if (item instanceof ToolItem) {
                ((ToolItem) item).setChecked(shown);
                ((ToolItem) item).setEnabled(enabled);
            } else {
                if (item instanceof Selectable) ((Selectable) item).setSelected(shown);
                item.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            }
        }
    }

    /**
     * Check or uncheck the item with this id without telling the listener. Checking an item of a
     * single-selection list unchecks the others. An unknown id is ignored.
     */
    public void setChecked(int id, boolean value) {
        int index = indexOf(id);
        if (index < 0) return;
        if (value) {
            check(index);
        } else {
            checked[index] = false;
        }
        refresh();
    }

    public void select(int id) {
        setChecked(id, true);
    }

    public boolean isChecked(int id) {
        int index = indexOf(id);
        return index >= 0 && checked[index];
    }

    public void clearSelection() {
        for (int i = 0; i < checked.length; i++) checked[i] = false;
        refresh();
    }

    /** @return the first checked item, or null */
    public T getSelected() {
        int index = getSelectedIndex();
        return index < 0 ? null : items[index];
    }

    /** @return the index of the first checked item, or -1 */
    public int getSelectedIndex() {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) return i;
        }
        return -1;
    }

    /** @return the checked state of every item, in item order (a copy) */
    public boolean[] getCheckedStates() {
        return checked.clone();
    }

    /** @return the id of the first checked item, or -1 */
    public int getSelectedId() {
        int index = getSelectedIndex();
        return index < 0 ? -1 : idOf(index);
    }

    /** @return the item with this id, or null */
    public T getById(int id) {
        int index = indexOf(id);
        return index < 0 ? null : items[index];
    }


    public T[] getItems() {
        return items;
    }

    public void setSingleSelection(boolean single) {
        this.singleSelection = single;
    }

    public void setSelectionRequired(boolean required) {
        this.selectionRequired = required;
    }

    public void setAllowDeselect(boolean allow) {
        setSelectionRequired(!allow);
    }

    public void setCloseOnSelect(boolean close) {
        this.closeOnSelect = close;
    }

    public boolean isCloseOnSelect() {
        return closeOnSelect;
    }

    /** With false, items act as plain buttons and keep no checked state. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** With false, checked items are not drawn as checked. */
    public void setMarkSelected(boolean mark) {
        this.markSelected = mark;
        refresh();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
