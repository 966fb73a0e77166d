/*
 * Bridges scene2d touch input on the board container and a libGDX GestureDetector to one
 * replaceable InputReceiver. The click listener passes each raw touch to the receiver and also
 * feeds it into the gesture detector. The detector's tap, pan, pinch and long-press callbacks are
 * then forwarded to the receiver, and zoom-level keys from the view arrive through a key listener.
 * setActive attaches or detaches these hooks together, and touchHandled carries a touch-down
 * result over to the later up and drag events.
 */
package se.nornevan.software.trafficbuilder.controlled;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;

public class InputController {

    public interface InputReceiver {

        void onZoom(float float1x, float float1y, float float2x, float float2y);

        void onZoomLevel(int zoom);

        void onTap(InputEvent actor, float ax, float ay, int count);
        boolean onTapAt(float x, float y);

        boolean onTouchDown(InputEvent actor, float x, float y, int pixelX, int pixelY);

        boolean onPinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

        boolean onLongPressAt(float x, float y);

        boolean onTouchUp(InputEvent actor, float x, float y, int pixelX, int pixelY);

        void onTouchDragged(InputEvent actor, float x, float y, int pixelX, int pixelY);
    }

    /**
     * May be null; it is set through setListener and read on every event.
     */
    private InputReceiver listener;

    /**
     * Holds the receiver's answer from the last touch-down inside the map, and touchUp and
     * touchDragged forward to the receiver only while it is true. It is false when no receiver is
     * set, and a touch-down outside the map leaves it as it was.
     */
    private boolean touchHandled = false;

    private final GameView screen;

    /**
     * Forwards view key levels to the receiver as zoom levels; they are dropped when no receiver
     * is set.
     */
    private final GameView.KeyListener viewListener = new GameView.KeyListener() {
        @Override
        public void onKey(int level) {
            if(listener != null) {
                listener.onZoomLevel(level);
            }
        }
    };

    /**
     * Attached to the board container only while active; every touch it sees goes to the gesture
     * detector as well as to the receiver.
     */
    private final ClickListener gestureAdapter = new ClickListener() {

        @Override
        public void enter(InputEvent actor, float x, float y, int pixelX, com.badlogic.gdx.scenes.scene2d.Actor event) {
            // Moves the game's cursor to the stage position where the pointer enters the
            // container.
            se.nornevan.software.trafficbuilder.Game.getInstance().setCursor(x, y);
        }

        @Override
        public boolean touchDown(InputEvent actor, float x, float y, int pointer, int button) {
            if (InputController.this.listener != null) {
                // Called before the detector and the map check, so the receiver sees every
                // touch-down; its return value is not used.
                InputController.this.listener.onTouchDown(actor, x, y, pointer, button);
            }

            // Keeps the detector's tracking in step with the raw touches so that taps, pans,
            // pinches and long presses can be recognised.
            boolean doubleTapDownHandled = InputController.this.gestureDetector.touchDown(x, y, pointer, button);

            // A touch-down outside the visible board reaches only the detector.
            if (!InputController.this.isInsideMap(x, y)) {
                return doubleTapDownHandled;
            }

            if (InputController.this.listener != null) {
                // This answer decides whether later up and drag events are forwarded to the
                // receiver.
                InputController.this.touchHandled = InputController.this.listener.onTouchUp(actor, x, y, pointer, button);

                return doubleTapDownHandled || InputController.this.touchHandled;
            }

            // Assume that the listener did not handle this
            InputController.this.touchHandled = false;

            return doubleTapDownHandled;
        }

        @Override
        public void touchUp(InputEvent actor, float x, float y, int pixelX, int pixelY) {
            // The detector always gets the touch-up first, so its tracking ends even when the
            // receiver ignored the touch.
            InputController.this.gestureDetector.touchUp(x, y, pixelX, pixelY);

            if (!InputController.this.touchHandled) {
                return;
            }

            InputController.this.listener.onTouchDragged(actor, x, y, pixelX, pixelY);
        }

        @Override
        public void touchDragged(InputEvent actor, float x, float y, int pixelX) {
            // The detector sees every drag, even one that leaves the map, so pan and pinch
            // recognition keeps going.
            InputController.this.gestureDetector.touchDragged(x, y, pixelX);
            if (!InputController.this.isInsideMap(x, y)) {
                return;
            }
            if (!InputController.this.touchHandled) {
                return;
            }
            InputController.this.listener.onTap(actor, x, y, pixelX);
        }
    };

    /**
     * Converts stage coordinates through the screen's view. When isDirty() is false, every point
     * counts as inside.
     */
    private boolean isInsideMap(float x, float y) {
        float px = this.screen.getBoardContent().getProjection().toNormalizedX(x);
        float py = this.screen.getBoardContent().getProjection().toNormalizedY(y);

        return !Settings2.getInstance().isDirty() ||
                screen.getBoardContent().getWorldView().isInsideView(px, py, 0);
    }

    /**
     * Fed only from the click listener's touch callbacks; its adapter forwards each recognised
     * gesture to the receiver.
     */
    private final com.badlogic.gdx.input.GestureDetector gestureDetector = new com.badlogic.gdx.input.GestureDetector(new com.badlogic.gdx.input.GestureDetector.GestureAdapter() {

        @Override
        public boolean tap(float x, float y, int pixelX, int pixelY) {
            // A tap outside the map is reported as unhandled before the receiver is asked.
            if (!InputController.this.isInsideMap(x, y)) {
                return false;
            }

            // With no receiver the tap counts as allowed and goes straight to isTapAllowed.
            boolean allowed = true;
            if (InputController.this.listener != null) {
                allowed = InputController.this.listener.onTapAt(x, y);
            }

            if (allowed) {
                // Can the tap be used?
                return InputController.this.isTapAllowed(x, y);

            } else {

                return allowed;
            }
        }

        @Override
        public boolean touchDown(float x, float y, int pixelX, int pixelY) {
            return true;
        }

        @Override
        public boolean pan(float initialDistance, float distance, float newDistance, float portionFactor) {
            if (InputController.this.listener != null) {
                // The receiver and then the controller's own onZoom get the four pan values
                // unchanged, and the pan is reported as handled even when no receiver is set.
                InputController.this.listener.onZoom(initialDistance, distance, newDistance, portionFactor);
            }
            InputController.this.onZoom(initialDistance, distance, newDistance, portionFactor);
            return true;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            if (InputController.this.listener != null) {
                // The receiver alone decides whether a pinch is handled; with no receiver it is
                // not.
                return InputController.this.listener.onPinch(initialPointer1, initialPointer2, pointer1, pointer2);
            }
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            if (InputController.this.listener != null) {
                return InputController.this.listener.onLongPressAt(x, y);
            }
            return false;
        }

    });

    /**
     * Empty anonymous implementation, installed as the board content's callback while the
     * controller is active.
     */
    private final DebugScreen.Callback2 cameraListener = new DebugScreen.Callback2() {
    };

    public InputController(GameView screen) {
        this.screen = screen;

        // No listener is attached here, so a new controller gets no input until setActive(true) is
        // called.
        this.init();
    }

    public void setListener(InputReceiver listener) {
        this.listener = listener;
        // Logs each change of receiver to standard output by its simple class name.
        System.out.println(" >>>> Forwarding input to : " + (listener == null ? " NULL" : listener.getClass().getSimpleName()));
    }

    public void setActive(boolean active) {
        // Passing true attaches the click listener, camera callback and key listener; passing
        // false removes the click listener and sets the other two to null.
        if (active) {
            this.screen.getBoardContent().getContainer().addListener(gestureAdapter);
            this.screen.getBoardContent().setCallback(this.cameraListener);
            this.screen.setKeyListener(this.viewListener);

        } else {
            this.screen.getBoardContent().getContainer().removeListener(gestureAdapter);
            this.screen.getBoardContent().setCallback((DebugScreen.Callback2) null);
            this.screen.setKeyListener((GameView.KeyListener) null);
        }
    }

    private void onZoom(float float1x, float float1y, float float2x, float float2y) {
    }

    /**
     * Is the tap valid?
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true if the tap should be processed
     */
    private boolean isTapAllowed(float x, float y) {
        // Accepts every tap, so a tap inside the map is handled exactly when the receiver allows
        // it or no receiver is set.
        return true;
    }

    public void init() {
    }


}
