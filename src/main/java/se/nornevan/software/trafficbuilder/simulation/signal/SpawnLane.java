/*
 * Pairs a pedestrian route, a timing profile and a repeating flag, all fixed at construction, with
 * a signal state that stays null until set and can be replaced at any time.
 */
package se.nornevan.software.trafficbuilder.simulation.signal;

import lombok.Getter;
import lombok.Setter;
import se.nornevan.software.trafficbuilder.model.data.SignalState;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShape;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.TimingProfile;

public class SpawnLane {

    @Getter @Setter private SignalState state;

    @Getter private final PedestrianShape route;
    @Getter private final TimingProfile timing;

    @Getter private final boolean repeating;

    public SpawnLane(PedestrianShape route, TimingProfile timing, boolean repeating) {
        this.route = route;
        this.timing = timing;
        this.repeating = repeating;
    }

}
