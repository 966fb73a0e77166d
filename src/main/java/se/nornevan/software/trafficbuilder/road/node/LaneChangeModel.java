/*
 * A lane whose vehicles may change to the neighbouring lane on the left and/or the right. Both
 * sides are allowed by default; the markings between two lanes are drawn dashed or solid from
 * these flags.
 */
package se.nornevan.software.trafficbuilder.road.node;

public interface LaneChangeModel {
    boolean isSpawnLeft();

    void setSpawnLeft(boolean allowed);

    boolean isSpawnRight();

    void setSpawnRight(boolean allowed);
}
