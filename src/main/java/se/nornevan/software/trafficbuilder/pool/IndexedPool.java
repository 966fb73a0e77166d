package se.nornevan.software.trafficbuilder.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * A general object pool where items are addressed by an index
 * relative to a moving offset. Items are created on demand and
 * kept for reuse after a reset.
 */
public abstract class IndexedPool<T> {

    private final List<T> items;
    private int maxUsed;
    private int offset;

    public IndexedPool () {
        items = new ArrayList<> ();
        maxUsed = 0;
        offset = 0;
    }

    /**
     * Created items are kept for reuse; only the counters are cleared.
     */
    public void reset () {
        maxUsed = 0;
        offset = 0;
    }

    /**
     * Shifts the window by one, so index 0 maps to the next slot. Earlier slots stay allocated.
     */
    public void advance () {
        offset += 1;
    }

    /**
     * Every missing slot up to index plus offset is created. A negative sum throws.
     */
    public T get (int index) {
        int arrayIndex = (index + offset);
        if (items.size () <= arrayIndex) {
            ensureCapacity (arrayIndex + 1);
        }
        return items.get (arrayIndex);
    }

    public void markUsed (int index) {
        // Holds one past the highest absolute slot marked, e.g. offset 2 and index 3 give 6.
        int idx = (index + offset) + 1;
        if (idx > maxUsed) {
            maxUsed = idx;
        }
    }

    public int getActiveCount () {
        // For example maxUsed 6 and offset 2 give 4.
        return maxUsed - offset;
    }

    public boolean isEmpty () {
        return maxUsed == 0;
    }

    private void ensureCapacity (int size) {
        for (int i = items.size (); i < size; i++) {
            items.add (create ());
        }
    }

    protected abstract T create ();
}
