/*
 * Contract a pool uses to claim, free and test its items.
 */
package se.nornevan.software.trafficbuilder.pool;

/**
 * Poolable
 */
public interface Poolable {

    void acquire ();

    void release ();

    boolean isAvailable ();
}
