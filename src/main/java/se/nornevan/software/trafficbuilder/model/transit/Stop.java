/*
 * A transit stop as offered in the stop picker, shown by its name.
 */
package se.nornevan.software.trafficbuilder.model.transit;

public class Stop {
    private final String name;

    public Stop(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
