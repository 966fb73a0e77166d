/*
 * Sounds of things on the map that call for them each frame, such as a level-crossing light while
 * it flashes: playAt strikes the crossing bell, at most once every 0.5 s of wall-clock time
 * however many crossings ask, so flashing crossings give one steady ring. The sounds have no bell
 * yet, so a short click stands in for it. The bell is heard at one volume wherever the crossing
 * is: the manager has no view to measure the distance from. Sound switched off in the settings
 * silences it (SoundSettings.play).
 */
package se.nornevan.software.trafficbuilder.controlled.effects;

import com.badlogic.gdx.utils.TimeUtils;

import se.nornevan.software.trafficbuilder.controlled.sound.SoundEffect;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;

public class EffectManager {

    private static final long STRIKE_INTERVAL_MS = 500;
    private static final float BELL_VOLUME = 0.3f;
    private static final SoundEffect BELL = SoundSettings.CLICK_DOWN;

    private static EffectManager instance;

    /** When the bell last rang; 0 before the first strike. */
    private long lastStrike;

    private EffectManager() {
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /**
     * Rings the bell for a crossing at (x, y) unless it rang less than 0.5 s ago: called every
     * frame at 60 frames a second, it rings on every 30th call.
     */
    public void playAt(float x, float y) {
        long now = TimeUtils.millis();
        if (now - lastStrike >= STRIKE_INTERVAL_MS) {
            lastStrike = now;
            SoundSettings.getInstance().play(BELL, BELL_VOLUME);
        }
    }
}
