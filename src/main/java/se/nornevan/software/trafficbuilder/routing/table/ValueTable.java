/*
 * Adds a value slot for each source/target pair, allocated after the pairs so the array length
 * matches size().
 */
package se.nornevan.software.trafficbuilder.routing.table;

import java.util.List;

public class ValueTable<T, E> extends PairTable<T> {

    private Object[] values;

    @Override
    public void initialize(List<T> source, List<T> target, boolean initial) {
        super.initialize(source, target, initial);
        // And a value table
        this.values = new Object[size()];
    }


}
