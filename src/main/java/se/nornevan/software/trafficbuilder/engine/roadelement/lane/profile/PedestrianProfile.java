/*
 * Driving profile of the pedestrian spawn lane: the gap thresholds and acceleration a walker uses
 * (in TimingProfile's slots: yellow time = minimum gap, min/max green = slow and stop gaps, phase
 * id = acceleration). Walkers keep close, so the gaps are a fraction of a car's; the slow and stop
 * gaps get a fresh random spread on every read, so a crowd does not move in lockstep.
 */
package se.nornevan.software.trafficbuilder.engine.roadelement.lane.profile;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.TimingProfile;

public class PedestrianProfile implements TimingProfile {

    @Override
    public int getYellowTime() {
        return 5;
    }

    @Override
    public int getMinGreen() {
        // A draw of 0.5 gives 10.
        return (int) (8f + Units.random() * 4f);
    }

    @Override
    public int getMaxGreen() {
        return (int) (15f + Units.random() * 10f);
    }

    @Override
    public int getPhaseId() {
        // Against a walking limit of about 6 this reaches full pace within a couple of frames.
        return 3;
    }
}
