/*
 * Mutable holder for an index, target node, offset, count and scale; scale starts at 1 and the
 * other fields at Java defaults.
 */
package se.nornevan.software.trafficbuilder.road.node;

import lombok.Getter;
import lombok.Setter;

public class Destination {

    @Getter @Setter private int index;
    @Getter @Setter private RoadNode target;
    @Getter @Setter private float offset;
    @Getter @Setter private int count;
    @Getter @Setter private float scale = 1f;

}
