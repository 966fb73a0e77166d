/*
 * Deterministic profile: phase 2, yellow 50, and green between 200 and 500, with no random draw.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

public class FixedTiming implements TimingProfile {

    @Override
    public int getYellowTime() { return 50; }
    @Override
    public int getMinGreen() { return 200; }
    @Override
    public int getMaxGreen() { return 500; }

    @Override
    public int getPhaseId() {
        return 2;
    }
}
