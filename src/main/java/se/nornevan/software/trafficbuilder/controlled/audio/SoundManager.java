/*
 * Loads every sound of SoundSettings when the app's services start, so that the first play does
 * not wait for the file, and frees them all on dispose. A missing sound file throws
 * GdxRuntimeException here.
 */
package se.nornevan.software.trafficbuilder.controlled.audio;

import se.nornevan.software.trafficbuilder.controlled.sound.SoundEffect;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;

public class SoundManager {
    private static SoundManager instance;

    private SoundManager() {
        // makes the SoundSettings sounds before loading them all
        SoundSettings.getInstance();
        SoundEffect.loadAll();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void dispose() {
        SoundEffect.disposeAll();
        instance = null;
    }
}
