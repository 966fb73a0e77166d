/*
 * Checks that a pool reuses released items before creating new ones, and that an indexed pool
 * shifts its slots on advance while reset empties it but keeps its objects.
 */
package se.nornevan.software.trafficbuilder.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PoolTest {

    private static class CountingPool extends Pool<PoolSupport> {
        /**
         * Counts create calls to tell reuse from creation.
         */
        int created;

        @Override
        public PoolSupport create() {
            created++;
            return new PoolSupport();
        }
    }

    @Test
    public void releasedItemsAreHandedOutAgainBeforeNewOnesAreMade() {
        CountingPool pool = new CountingPool();
        PoolSupport first = pool.acquire();
        PoolSupport second = pool.acquire();
        assertNotSame(first, second);
        assertEquals(2, pool.created);

        first.release();
        assertSame(first, pool.acquire());
        // Still two: the released item is handed out again rather than a third being made.
        assertEquals(2, pool.created);

        pool.releaseAll();
        assertTrue(first.isAvailable() && second.isAvailable());
        pool.acquire();
        pool.acquire();
        // After releaseAll both items are available, so these two acquires reuse them.
        assertEquals(2, pool.created);
    }

    @Test
    public void indexedPoolKeepsItsSlotsAcrossResetAndShiftsWithTheWindow() {
        IndexedPool<Object> pool = new IndexedPool<Object>() {
            @Override
            protected Object create() {
                return new Object();
            }
        };
        Object slot1 = pool.get(1);
        pool.advance();
        assertSame(slot1, pool.get(0));
        pool.markUsed(3);
        // Marking index 3 as used gives an active count of 3 + 1 = 4.
        assertEquals(4, pool.getActiveCount());
        pool.reset();
        assertTrue(pool.isEmpty());
        assertSame(slot1, pool.get(1));
    }
}
