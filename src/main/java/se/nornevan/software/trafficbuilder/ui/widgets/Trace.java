/*
 * Debug trace of points added to map items; written to the libGDX log at debug level, which is
 * silent unless the log level is raised.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.Gdx;

public class Trace {

    private Trace() {
    }

    public static void record(float x, float y) {
        if (Gdx.app != null) {
            Gdx.app.debug("Trace", x + "," + y);
        }
    }
}
