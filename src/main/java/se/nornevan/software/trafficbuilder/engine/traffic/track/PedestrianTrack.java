/*
 * The walk of a pedestrian: the lanes of a walk path towards one exit. Its id is the index of
 * that exit, the same index road routing tables are read with.
 */
package se.nornevan.software.trafficbuilder.engine.traffic.track;

import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;

public class PedestrianTrack extends BufferedLookahead {

    public PedestrianTrack(int exitIndex) {
        super(exitIndex);
    }

    public int getId() {
        return getLaneIndex();
    }
}
