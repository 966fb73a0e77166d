/*
 * Builds every source/target combination as a [source, target] pair in source-major order, with
 * one boolean flag per pair set to a common initial value. For example, sources A and B with
 * targets X and Y give AX, AY, BX, BY.
 */
package se.nornevan.software.trafficbuilder.routing.table;

import java.util.Arrays;
import java.util.List;

public class PairTable<T> {

    private Object[][] pairs;
    private boolean[] flags;

    public PairTable() {
        super();
    }

    public void initialize(List<T> source, List<T> target, boolean initial) {
        // Each node combination
        int numPairs = source.size() * target.size();
        this.pairs = new Object[numPairs][2];
        // Create paths
        int index = 0;
        for (int i = 0; i < source.size(); i++) {
            for (int j = 0; j < target.size(); j++) {
                pairs[index][0] = source.get(i);
                pairs[index][1] = target.get(j);
                // The pair for (i, j) ends up at index i * target.size() + j.
                index++;
            }
        }

        // Set table flags
        this.flags = new boolean[numPairs];
        Arrays.fill(this.flags, initial);
    }

    /**
     * initialize must run first, because pairs is null before that call.
     */
    public int size() {
        return this.pairs.length;
    }
}
