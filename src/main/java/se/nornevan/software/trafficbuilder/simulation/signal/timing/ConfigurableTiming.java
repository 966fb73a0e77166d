/*
 * Profile whose phase id is chosen by the caller; yellow is 20, and both green bounds are redrawn
 * from Units.nextFloat on each call.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

import se.nornevan.software.trafficbuilder.Units;

public class ConfigurableTiming implements TimingProfile {

    private final int phaseId;

    public ConfigurableTiming(int timing) {
        this.phaseId = timing;
    }

    @Override
    public int getMinGreen() {
        // A draw of 0.2 gives a minimum of 43; the maximum is 200 plus 80 times its own draw, so
        // 0.2 there gives 216.
        return (int) (40f + Units.random() * 15f);
    }

    @Override
    public int getMaxGreen() {
        return (int) (200f + Units.random() * 80f);
    }

    @Override
    public int getYellowTime() {
        return 20;
    }

    @Override
    public int getPhaseId() {
        return phaseId;
    }
}
