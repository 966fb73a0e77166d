/*
 * The hidden developer overlay of the play view, switched on and off by a cheat code in the
 * settings' command prompt.
 */
package se.nornevan.software.trafficbuilder.ui.hud;

public final class HiddenOverlay {

    /** Whether the hidden overlay is shown; off until the cheat turns it on. */
    public static boolean visible = false;

    private HiddenOverlay() {
    }
}
