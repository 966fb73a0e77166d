/*
 * In-use flag that pooled objects delegate to; it starts available, and acquire and release toggle
 * it.
 */
package se.nornevan.software.trafficbuilder.pool;

public class PoolSupport implements Poolable {

    private boolean inUse = false;

    @Override
    public boolean isAvailable () {
        return !inUse;
    }

    @Override
    public void acquire () {
        inUse = true;
    }

    @Override
    public void release () {
        inUse = false;
    }
}
