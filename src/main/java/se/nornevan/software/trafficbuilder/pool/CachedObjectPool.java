/*
 * Indexed pool whose create fills each new slot with a fresh PathNode.
 */
package se.nornevan.software.trafficbuilder.pool;

import se.nornevan.software.trafficbuilder.roadelement.PathNode;

public class CachedObjectPool extends IndexedPool {

    @Override
    protected Object create () {
        return newItem ();
    }

    protected PathNode newItem () {
        return new PathNode ();
    }
}
