/*
 * A place where two road elements cross each other without being linked, so that vehicles on one
 * have to watch for vehicles on the other. Found when the network is built; only crossings on
 * reachable roads are handed to the running simulation.
 */
package se.nornevan.software.trafficbuilder.game.road;

import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class Crossing {
    private final RoadElement first;
    private final RoadElement second;

    public Crossing(RoadElement first, RoadElement second) {
        this.first = first;
        this.second = second;
    }

    public RoadElement getFirst() {
        return first;
    }

    public RoadElement getSecond() {
        return second;
    }

    /** True when the element is one of the two crossing roads and the other one is a different road. */
    public boolean appliesTo(RoadElement element) {
        return first != second && (element == first || element == second);
    }
}
