/*
 * Keeps one lazily built holder that, when constructed, fetches the shared instances of the API,
 * state, audio, asset, input, ad, camera, screen, particle, font and sound managers and of
 * GameData, and holds them so they can be shut down from one place. getInstance creates the holder
 * on first use. dispose calls dispose or shutdown on the held managers in a fixed sequence, then
 * clears the holder, so the next getInstance builds a fresh one that asks each manager for its
 * instance again.
 */
package se.nornevan.software.trafficbuilder;

import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;
import se.nornevan.software.trafficbuilder.controlled.ads.AdManager;
import se.nornevan.software.trafficbuilder.controlled.audio.AudioManager;
import se.nornevan.software.trafficbuilder.controlled.audio.SoundManager;
import se.nornevan.software.trafficbuilder.controlled.camera.CameraManager;
import se.nornevan.software.trafficbuilder.controlled.input.InputManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.core.particles.ParticleManager;
import se.nornevan.software.trafficbuilder.core.state.StateManager;
import se.nornevan.software.trafficbuilder.core.world.FontManager;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class AppServices {

    private static AppServices instance;

    /**
     * These initializers run inside the private constructor, so the other singletons are fetched
     * only when getInstance first builds this holder, and the references are kept from that moment
     * on.
     */
    private ApiService apiService = ApiService.getInstance();
    private StateManager stateManager = StateManager.getInstance();
    private AudioManager audioManager = AudioManager.getInstance();
    private Assets saveManager = Assets.getInstance();
    private InputManager inputManager = InputManager.getInstance();
    private AdManager adManager = AdManager.getInstance();
    private CameraManager cameraManager = CameraManager.getInstance();
    private ScreenManager screenManager = ScreenManager.getInstance();
    private ParticleManager particleManager = ParticleManager.getInstance();
    private FontManager fontManager = FontManager.getInstance();
    private SoundManager soundManager = SoundManager.getInstance();

    /**
     * GameData is kept under this name and is the last one disposed.
     */
    private GameData textureManager = GameData.getInstance();

    private AppServices() {

    }

    public static AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    public void dispose() {
        stateManager.dispose();
        audioManager.shutdown();
        saveManager.dispose();
        apiService.dispose();
        inputManager.dispose();
        cameraManager.shutdown();
        screenManager.dispose();
        particleManager.dispose();
        fontManager.dispose();
        soundManager.dispose();
        textureManager.dispose();
        instance = null;
    }
}
