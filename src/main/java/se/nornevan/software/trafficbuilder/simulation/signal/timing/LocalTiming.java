/*
 * Phase 7 profile with yellow 15, whose green bounds are drawn anew on every call, so two reads
 * can differ.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

import se.nornevan.software.trafficbuilder.Units;

public class LocalTiming implements TimingProfile {
    @Override
    public int getMinGreen() {
        // 20 plus ten times Units.nextFloat, truncated; a draw of 0.5 gives 25.
        return (int) (20f + Units.random() * 10f);
    }

    @Override
    public int getMaxGreen() {
        return (int) (50f + Units.random() * 20f);
    }

    @Override
    public int getYellowTime() {
        return 15;
    }

    @Override
    public int getPhaseId() {
        return 7;
    }
}
