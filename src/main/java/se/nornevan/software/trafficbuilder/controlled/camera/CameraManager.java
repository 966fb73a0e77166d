/*
 * The app-wide camera service that AppServices holds and closes. It is made on first use;
 * shutdown, called when the app's services close, drops it so the next start makes a fresh one.
 * The map view keeps its own camera, so there is nothing else to release here.
 */
package se.nornevan.software.trafficbuilder.controlled.camera;

public class CameraManager {
    private static CameraManager instance;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void shutdown() {
        instance = null;
    }
}
