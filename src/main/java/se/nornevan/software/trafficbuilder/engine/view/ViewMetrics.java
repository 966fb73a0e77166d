/*
 * The size of the game view, set by GameView on every resize: half the width and height in
 * pixels, the radius around the centre that counts as near the view (1.3 times the larger half)
 * and that radius as a scale against a 500-pixel reference.
 */
package se.nornevan.software.trafficbuilder.engine.view;

public final class ViewMetrics {

    public static int halfWidth;
    public static int halfHeight;
    public static int viewRadius = 500;
    public static float viewScale = 1f;

    private ViewMetrics() {
    }
}
