/*
 * The game's sounds and the player's sound settings. Each sound the game plays is a constant here,
 * played with play(sound[, volume]) at the current pitch, and only while sound is on. The sound and
 * music switches are kept in the libGDX preferences; refresh reads them again. No music track is
 * named, so the music switch is only kept.
 */
package se.nornevan.software.trafficbuilder.controlled.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SoundSettings {
    public static final SoundEffect CLICK = new SoundEffect("sounds/click.wav", false);
    public static final SoundEffect CLICK_UP = new SoundEffect("sounds/click_up.wav", false);
    public static final SoundEffect CLICK_DOWN = new SoundEffect("sounds/click_down.wav", false);
    public static final SoundEffect CONNECT = new SoundEffect("sounds/connect.wav", false);
    public static final SoundEffect PLACE = new SoundEffect("sounds/place.wav", false);
    public static final SoundEffect PLACE_SOUND = new SoundEffect("sounds/place_sound.wav", false);
    public static final SoundEffect CRASH_HEAVY = new SoundEffect("sounds/crash_heavy.wav", false);
    public static final SoundEffect CRASH_LIGHT = new SoundEffect("sounds/crash_light.wav", false);
    public static final SoundEffect MESSAGE_NORMAL = new SoundEffect("sounds/message_normal.wav", false);
    public static final SoundEffect MESSAGE_URGENT = new SoundEffect("sounds/message_urgent.wav", false);
    public static final SoundEffect CAR_HORN = new SoundEffect("sounds/car_horn.wav", false);
    public static final SoundEffect TRUCK_HORN = new SoundEffect("sounds/truck_horn.wav", false);
    public static final SoundEffect TRAIN_HORN = new SoundEffect("sounds/train_horn.wav", false);
    public static final SoundEffect successSound = new SoundEffect("sounds/success.wav", false);
    public static final SoundEffect TRAIN_AMBIENCE = new SoundEffect("sounds/train_ambience.wav", true);
    public static final SoundEffect WORK_AMBIENCE = new SoundEffect("sounds/work_ambience.wav", true);
    /** the traffic noise loop, for the game's traffic ambience */
    public static final SoundEffect TRAFFIC_AMBIENCE = new SoundEffect("sounds/traffic_ambience.wav", true);

    private static final String PREFERENCES = "trafficbuilder";

    private static SoundSettings instance;

    private boolean soundEnabled = true;
    private boolean musicEnabled = true;
    private float pitch = 1f;

    private SoundSettings() {
        refresh();
    }

    public static SoundSettings getInstance() {
        if (instance == null) {
            instance = new SoundSettings();
        }
        return instance;
    }

    public void play(SoundEffect sound) {
        play(sound, 1f);
    }

    public void play(SoundEffect sound, float volume) {
        if (sound == null) {
            return;
        }
        if (soundEnabled) {
            sound.play(volume, pitch);
        } else {
            sound.stop();
        }
    }

    /**
     * Reads both switches from the preferences again; with sound off, running loops stop.
     */
    public void refresh() {
        Preferences prefs = preferences();
        if (prefs != null) {
            soundEnabled = prefs.getBoolean("sound", soundEnabled);
            musicEnabled = prefs.getBoolean("music", musicEnabled);
        }
        if (!soundEnabled) {
            SoundEffect.stopAll();
        }
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        save();
        if (!enabled) {
            SoundEffect.stopAll();
        }
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        save();
    }

    /**
     * Pitch for the sounds played from now on; running loops take it at their next volume change.
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    private void save() {
        Preferences prefs = preferences();
        if (prefs != null) {
            prefs.putBoolean("sound", soundEnabled);
            prefs.putBoolean("music", musicEnabled);
            prefs.flush();
        }
    }

    private static Preferences preferences() {
        return Gdx.app == null ? null : Gdx.app.getPreferences(PREFERENCES);
    }
}
