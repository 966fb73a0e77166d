/*
 * Press feedback shared by all icon buttons: a press plays the click-down sound, the release of
 * that press plays the click-up sound, and a press that slides off the button is cancelled so
 * its release stays silent. The callers pass the centre of the button's icon in stage coordinates.
 */
package se.nornevan.software.trafficbuilder.ui;

import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;

public final class ButtonFeedback {
    private static boolean pressed;

    private ButtonFeedback() {
    }

    public static void hoverStart(float x, float y) {
        pressed = true;
        SoundSettings.getInstance().play(SoundSettings.CLICK_DOWN);
    }

    public static void hoverEnd(float x, float y) {
        if (!pressed) return;
        pressed = false;
        SoundSettings.getInstance().play(SoundSettings.CLICK_UP);
    }

    public static void cancel() {
        pressed = false;
    }
}
