/*
 * Line markings painted between lanes. Kind is the marking the road tool draws between the lanes
 * of a new road.
 */
package se.nornevan.software.trafficbuilder.world.road;

public final class LaneMarking {

    public enum Kind {
        /** No line. */
        NONE,
        /** Broken line: lane changes allowed both ways. */
        DASHED,
        /** Solid line: no lane changes. */
        SOLID,
        /** Solid beside broken: lane changes allowed from one side only. */
        SOLID_DASHED
    }

    private LaneMarking() {
    }
}
