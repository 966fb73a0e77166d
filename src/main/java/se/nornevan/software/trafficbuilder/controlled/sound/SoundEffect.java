/*
 * One sound the game plays: a short WAV under sounds/ in the assets, played once per play, or an
 * ambience that loops while its volume is set each tick. The libGDX Sound is loaded on first use
 * (or by SoundManager at start); a missing file throws GdxRuntimeException. Every effect made is
 * kept in one list so that all can be loaded, stopped or freed together.
 */
package se.nornevan.software.trafficbuilder.controlled.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class SoundEffect {
    private static final Array<SoundEffect> ALL = new Array<>();

    private final String path;
    private final boolean looping;
    private Sound sound;
    /** id of the running loop, or -1 while it is not playing */
    private long loopId = -1;

    SoundEffect(String path, boolean looping) {
        this.path = path;
        this.looping = looping;
        ALL.add(this);
    }

    /**
     * Sets the volume of a looping sound: SoundSettings starts it if needed, or keeps it silent
     * while sound is off.
     */
    public void setVolume(float volume) {
        SoundSettings.getInstance().play(this, volume);
    }

    /**
     * Plays once at the volume, clamped to 0..1 (nothing at 0); a looping sound starts on its
     * first call and then only follows volume and pitch.
     */
    void play(float volume, float pitch) {
        load();
        float v = MathUtils.clamp(volume, 0f, 1f);
        if (looping) {
            if (loopId == -1) {
                loopId = sound.loop(v, pitch, 0f);
            } else {
                sound.setVolume(loopId, v);
                sound.setPitch(loopId, pitch);
            }
        } else if (v > 0f) {
            sound.play(v, pitch, 0f);
        }
    }

    public void load() {
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal(path));
        }
    }

    public void stop() {
        if (sound != null) {
            sound.stop();
        }
        loopId = -1;
    }

    public void dispose() {
        if (sound != null) {
            sound.dispose();
            sound = null;
        }
        loopId = -1;
    }

    public static void loadAll() {
        for (SoundEffect effect : ALL) {
            effect.load();
        }
    }

    public static void stopAll() {
        for (SoundEffect effect : ALL) {
            effect.stop();
        }
    }

    public static void disposeAll() {
        for (SoundEffect effect : ALL) {
            effect.dispose();
        }
    }
}
