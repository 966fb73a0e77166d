/*
 * An extra piece a vehicle sprite can carry; each piece makes the effect it shows, the exhaust.
 */
package se.nornevan.software.trafficbuilder.engine.world.road.lane.piece;

import se.nornevan.software.trafficbuilder.engine.roadelement.lane.effect.ExhaustEffect;

public class Variant {

    public ExhaustEffect create() {
        return new ExhaustEffect();
    }
}
