/*
 * Switch of the "Blindstyre" cheat code in the options panel. Entering the code flips it; it is
 * off when the app starts and is not saved.
 */
package se.nornevan.software.trafficbuilder.engine.driving;

public final class BlindSteering {

    public static boolean enabled = false;

    private BlindSteering() {
    }
}
