/*
 * Signal timing contract: yellow time, minimum and maximum green, and a phase id.
 */
package se.nornevan.software.trafficbuilder.simulation.signal.timing;

public interface TimingProfile {
    int getYellowTime();
    int getMinGreen();
    int getMaxGreen();
    int getPhaseId();
}
