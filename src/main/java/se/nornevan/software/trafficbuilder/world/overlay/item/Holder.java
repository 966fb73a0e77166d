package se.nornevan.software.trafficbuilder.world.overlay.item;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;

/**
 * A map item that keeps no selection of its own: tapping it hands control to the state it links
 * to.
 */
public interface Holder {

    /** The state a tap on this item switches to. */
    Class<? extends GameState> getLink();
}
