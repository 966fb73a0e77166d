/*
 * The ambient sound mix of the map view. The simulation screen gives it the view's projection and,
 * each tick, resets the levels before the vehicles are heard and applies them after. The screen
 * sets the ambience volumes itself (SoundSettings.play with a volume, and the traffic ambience's
 * setVolume), so no level is added here and there is nothing more to mix.
 */
package se.nornevan.software.trafficbuilder.controlled.sound;

import se.nornevan.software.trafficbuilder.ui.widgets.ViewportMapper;

public class AmbientSoundMixer {
    private static AmbientSoundMixer instance;

    private ViewportMapper projection;

    private AmbientSoundMixer() {
    }

    public static AmbientSoundMixer getInstance() {
        if (instance == null) {
            instance = new AmbientSoundMixer();
        }
        return instance;
    }

    public void setProjection(ViewportMapper projection) {
        this.projection = projection;
    }

    public void resetLevels() {
    }

    public void applyLevels() {
    }
}
