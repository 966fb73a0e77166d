/*
 * Growable pool of Poolable items that marks an item in use on acquire and reuses any item
 * reporting itself available. Items are never removed, and the list grows only when every item is
 * in use.
 */
package se.nornevan.software.trafficbuilder.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple pool implementation that does not depend on Libgdx Pool
 */
public abstract class Pool<T extends Poolable> {

    private final List<T> items;
    private int nextIndex;

    public Pool () {
        this (32);
    }

    public Pool (int initialSize) {
        items = new ArrayList<> ();
    }

    public abstract T create ();

    public T acquire () {
        T ret = findFree ();
        ret.acquire ();
        return ret;
    }

    private T findFree () {
        for (int i = 0; i < items.size (); i++) {
            // Searches round-robin from nextIndex; with four items and nextIndex 3 it checks 3, 0,
            // 1, 2, and an empty list skips straight to create.
            int nnext = (nextIndex + i) % items.size ();
            if (items.get (nnext).isAvailable ()) {
                nextIndex = nnext + 1;
                return items.get (nnext);
            }
        }
        // nothing found, need to allocate more
        T t = create ();
        items.add (t);
        nextIndex = 0;
        return t;
    }

    public void releaseAll () {
        releaseUnused (items);
    }

    // release a subset
    public void releaseUnused (List<T> collection) {
        for (int i = 0; i < collection.size (); i++) {
            // Only in-use items are released, so a free item never gets a second release.
            if (!collection.get (i).isAvailable ()) {
                collection.get (i).release ();
            }
        }
    }
}
