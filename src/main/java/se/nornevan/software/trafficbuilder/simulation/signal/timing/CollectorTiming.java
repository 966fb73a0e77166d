/*
 * Same yellow time and green formulas as ConfigurableTiming, but with the phase id fixed at 4;
 * each green read makes a new Units.nextFloat draw.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

import se.nornevan.software.trafficbuilder.Units;

public class CollectorTiming implements TimingProfile {
    @Override
    public int getMinGreen() {
        return (int)(40f +Units.random() * 15f);
    }
    @Override
    public int getMaxGreen() {
        return (int)(200f +Units.random()* 80f);
    }
    @Override
    public int getYellowTime() { return 20; }
    @Override
    public int getPhaseId() {
        return 4;
    }
}
