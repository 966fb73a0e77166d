/*
 * Stops the game's audio when the app's services shut down: every playing sound and ambience loop.
 * The game names no music track, so there is no music to stop.
 */
package se.nornevan.software.trafficbuilder.controlled.audio;

import se.nornevan.software.trafficbuilder.controlled.sound.SoundEffect;

public class AudioManager {
    private static AudioManager instance;

    private AudioManager() {
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void shutdown() {
        SoundEffect.stopAll();
        instance = null;
    }
}
