/*
 * The signal of one light node: red (stop) or green (go), plus whether it works at all. A control
 * program moves it on with release(): a red light turns green, a green one turns red again. Stopped
 * vehicles report themselves through notifyApproach, so the state knows the nearest waiting vehicle,
 * its speed and wait time. A crosswalk signal has no owner node but two end lights instead.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.road.node.DummyController;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public class RoadSegmentState {
    /** Lamp colours, also used by the signal widgets. */
    public static final Color RED = new Color(0.9f, 0.1f, 0.1f, 1f);
    public static final Color YELLOW = new Color(1f, 0.8f, 0.1f, 1f);
    public static final Color GREEN = new Color(0.2f, 0.85f, 0.2f, 1f);

    /** Values of getState(). */
    public static final int STATE_STOP = 0;
    public static final int STATE_GO = 1;

    private static final Color tmpColor = new Color();

    private RoadNode owner;
    private DummyController startController;
    private DummyController endController;

    private int state = STATE_STOP;
    private boolean enabled = true;
    private boolean active = true;
    private boolean blocked;
    private boolean dirty;
    private boolean highlighted;
    private float alpha = 1f;

    /** Nearest vehicle held by this light, with the distance and target speed it reported. */
    private Vehicle waitingVehicle;
    private float waitingDistance;
    private float waitingTargetSpeed;

    public void setOwner(RoadNode owner) {
        this.owner = owner;
    }

    public void setStartController(DummyController controller) {
        this.startController = controller;
    }

    public void setEndController(DummyController controller) {
        this.endController = controller;
    }

    /** The light at the start of a crossing, or null for a node light. */
    public RoadNode getPrimary() {
        return startController;
    }

    /** The light at the end of a crossing, or null for a node light. */
    public RoadNode getSecondary() {
        return endController;
    }

    /** Where vehicles stop: the owner node, or the first crossing light. */
    public RoadNode getStopLine() {
        return owner != null ? owner : startController;
    }

    /**
     * Where vehicles give way: the simulation node the owner stands for when it is a different
     * node, or the second crossing light.
     */
    public RoadNode getYieldLine() {
        if (owner == null) {
            return endController;
        }
        RoadNode sim = owner.getSimulationNode();
        return sim != null && sim != owner ? sim : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (startController != null) {
            startController.setEnabled(enabled);
        }
        if (endController != null) {
            endController.setEnabled(enabled);
        }
    }

    /** An inactive light (not run by the current mode) stays dark and stops nobody. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** True while approaching vehicles have to stop here. */
    public boolean isStopping() {
        return enabled && active && (blocked || state == STATE_STOP);
    }

    /** True while the light lets traffic through. */
    public boolean isOpen() {
        return enabled && active && !blocked && state == STATE_GO;
    }

    /** True while the light holds traffic at red, waiting for a program to release it. */
    public boolean isHeld() {
        return state == STATE_STOP && !blocked;
    }

    /** Moves the light on: red turns green and forgets the vehicle it held, green turns red. */
    public void toggle() {
        if (state == STATE_STOP) {
            state = STATE_GO;
            clearWaiting();
        } else {
            state = STATE_STOP;
        }
    }

    public int getState() {
        return state;
    }

    /** Lit means showing red. */
    public void setLit(boolean lit) {
        state = lit ? STATE_STOP : STATE_GO;
        if (!lit) {
            clearWaiting();
        }
    }

    /** A blocked light (after a crash) stops traffic until the map is reset. */
    public void block() {
        blocked = true;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Called by a vehicle that has to stop at this light. The nearest one is kept; the same vehicle
     * updates its own entry.
     */
    public void notifyApproach(float distance, float targetSpeed, Vehicle vehicle) {
        if (!isOccupied() || vehicle == waitingVehicle || distance < waitingDistance) {
            waitingVehicle = vehicle;
            waitingDistance = distance;
            waitingTargetSpeed = targetSpeed;
        }
    }

    /** True while a vehicle still on the road is held here. */
    public boolean isOccupied() {
        if (waitingVehicle != null && waitingVehicle.isFinished()) {
            clearWaiting();
        }
        return waitingVehicle != null;
    }

    public Vehicle getWaitingVehicle() {
        return isOccupied() ? waitingVehicle : null;
    }

    /** Current speed of the held vehicle, 0 when none. */
    public float getSpeed() {
        return isOccupied() ? waitingVehicle.getSpeed() : 0f;
    }

    /** Speed the held vehicle wants to reach, 0 when none. */
    public float getMaxSpeed() {
        return isOccupied() ? waitingTargetSpeed : 0f;
    }

    /** How long the held vehicle has been waiting, 0 when none. */
    public float getWaitTime() {
        return isOccupied() ? waitingVehicle.getWaitTime() : 0f;
    }

    /** Sets the wait time of the held vehicle, e.g. back below a jam threshold. */
    public void setBlockedTime(float time) {
        if (isOccupied()) {
            waitingVehicle.setWaitTime(time);
        }
    }

    private void clearWaiting() {
        waitingVehicle = null;
        waitingDistance = 0f;
        waitingTargetSpeed = 0f;
    }

    /** First pass of a simulation step: lets go of a held vehicle that has left the road. */
    public void update(float delta) {
        if (waitingVehicle != null && waitingVehicle.isFinished()) {
            clearWaiting();
        }
    }

    /** Second pass, once every node has been updated: a state marked dirty is refreshed. */
    public void commit() {
        if (dirty) {
            refresh();
        }
    }

    /** Back to a freshly built light: red, no longer blocked by a crash, holding no vehicle. */
    public void reset() {
        state = STATE_STOP;
        blocked = false;
        clearWaiting();
    }

    /** Marks the light as needing a refresh after its connections changed. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Drops the held vehicle, which may no longer lead to this light, and clears the dirty mark. */
    public void refresh() {
        clearWaiting();
        dirty = false;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    /** Lamp colour for drawing; a dark lamp when disabled or inactive. Shared scratch object. */
    public Color getColor() {
        if (!enabled || !active) {
            tmpColor.set(Color.DARK_GRAY);
        } else {
            tmpColor.set(isStopping() ? RED : GREEN);
        }
        tmpColor.a = highlighted ? 1f : alpha;
        return tmpColor;
    }

    /** True while the light is run by the current mode, so its lamp is lit. */
    public boolean isActive() {
        return active;
    }

    /** Draws the light's housing, 20 by 20, with its lower left corner at x, y. */
    public void drawHandle(float x, float y, DrawContext context) {
        context.setColor(Color.WHITE);
        context.getBatch().draw(Assets.getInstance().signalLight, x, y, 20, 20);
    }

    /** Draws the lamp in its current colour centred on x, y, at the context's alpha. */
    public void drawHint(float x, float y, DrawContext context) {
        context.setColor(getColor());
        context.getBatch().draw(Assets.getInstance().signalLamp, x - 5, y - 5, 10, 10);
        context.resetColor();
    }

    /** Draws the lit lamp and its glow centred on x, y. */
    public void drawActive(float x, float y, DrawContext context) {
        context.setColor(getColor());
        context.getBatch().draw(Assets.getInstance().signalLamp, x - 3, y - 3, 6, 6);
        context.getBatch().draw(Assets.getInstance().signalGlow, x - 10, y - 10, 20, 20);
        context.resetColor();
    }

    /** Draws the housing's shadow at x, y, stretched by the current shadow length. */
    public void drawShadow(float x, float y, DrawContext context) {
        context.getBatch().setColor(0f, 0f, 0f, context.getRenderContext().getShadowAlpha());
        context.getBatch().draw(Assets.getInstance().signalLight, x, y - 2, 20 * context.getRenderContext().getShadowLength(), 4);
    }
}
