/*
 * A list that can hand out its items as an array of their own element type; subclasses make that
 * array in newArray.
 */
package se.common.util.collection;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedList<T> {

    private final List<T> items = new ArrayList<>();

    protected abstract T[] newArray(int size);

    public void add(T item) {
        items.add(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public T[] toTypedArray() {
        return items.toArray(newArray(items.size()));
    }
}
