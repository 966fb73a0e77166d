/*
 * Converts points between screen coordinates and coordinates normalized to the MapRenderer: a
 * normalized value is the point minus the offset from viewport.getX() or getY(), divided by
 * viewport.getScaleX() or getScaleY(), and the toScreen methods apply the inverse by multiplying
 * first and then adding the offset back.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;

public class ViewportMapper {

    private final MapRenderer viewport;

    public ViewportMapper(MapRenderer viewport) {
        this.viewport = viewport;
    }

    public float screenToWorldX(float x, float y) {
        if (isFlipped()) {
            return (y - viewport.getY()) / viewport.getScaleY();
        } else {
            return (x - viewport.getX()) / viewport.getScaleX();
        }
    }

    public float screenToWorldY(float x, float y) {
        if (isFlipped()) {
            return - (x - viewport.getX()) / viewport.getScaleX();
        } else {
            return (y - viewport.getY()) / viewport.getScaleY();
        }
    }

    // Common non-flipped
    public float toNormalizedY(float y) {
        return (y - viewport.getY()) / viewport.getScaleY();
    }

    /**
     * With getX() = 100 and getScaleX() = 50, x = 150 maps to 1.0, and toScreenX(1.0) maps back to
     * 150.
     */
    public float toNormalizedX(float x) {
        return (x - viewport.getX()) / viewport.getScaleX();
    }

    public float toScreenX(float x, float y) {
        if (isFlipped()) {
            return - (y * viewport.getScaleX()) + viewport.getX();
        } else {
            return x * viewport.getScaleX() + viewport.getX();
        }
    }

    public float toScreenY(float x, float y) {
        if (isFlipped()) {
            return x * viewport.getScaleY() + viewport.getY();
        } else {
            return y * viewport.getScaleY() + viewport.getY();
        }
    }

    public float toScreenY(float y) {
        return y * viewport.getScaleY() + viewport.getY();
    }

    public float toScreenX(float x) {
        return x * viewport.getScaleX() + viewport.getX();
    }

    /**
     * Passes viewport.getWidth() and getHeight() through unchanged, with no offset or scale
     * applied.
     */
    public float getOriginX() {
        return viewport.getWidth();
    }

    public float getOriginY() {
        return viewport.getHeight();
    }

    private boolean isFlipped() {
        return false;
    }
}
