/*
 * A transit route as offered in the route picker, shown by its name.
 */
package se.nornevan.software.trafficbuilder.model.transit;

public class Route {
    private final String name;

    public Route(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
