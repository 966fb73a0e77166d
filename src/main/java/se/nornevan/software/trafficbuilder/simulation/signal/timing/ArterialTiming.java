/*
 * Phase 9 profile with yellow 20. Minimum green is 30 plus 15 times a fresh draw, and maximum
 * green is 160 plus 80 times another draw.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

import se.nornevan.software.trafficbuilder.Units;

public class ArterialTiming implements TimingProfile {
    @Override
    public int getMinGreen() {
        return (int) (30f + Units.random() * 15f);
    }

    @Override
    public int getMaxGreen() {
        return (int) (160f + Units.random() * 80f);
    }

    @Override
    public int getYellowTime() { return 20; }

    @Override
    public int getPhaseId() {
        return 9;
    }
}
