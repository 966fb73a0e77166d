/*
 * Runs a tree of nested states. Each state keeps registered children by class, one current child
 * and a stack of children to return to, and it forwards update, render and input down to the
 * current child. A child reaches its parent only through the StateHost adapter that registerState
 * gives it. A child's switchTo, requestExit and sendMessage therefore act on its siblings or
 * travel upward. Every switch goes through activate, which leaves the old child chain deepest
 * first before it enters the new child and hands it the input listener.
 */
package se.nornevan.software.trafficbuilder.controlled.build;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import se.nornevan.software.trafficbuilder.controlled.InputController;
import se.nornevan.software.trafficbuilder.model.GameContext;

public abstract class GameState implements InputController.InputReceiver {
    /**
     * One scratch vector shared by every GameState instance, so any other state can overwrite a
     * value left in it.
     */
    protected static final Vector2 SHARED_VECTOR = new Vector2();

    /**
     * This is the view a child has of its parent; hostAdapter implements it by forwarding each
     * call to the parent's method of the same name.
     */
    public interface StateHost {
        void sendMessage(String message, Object data);

        void popOrExit();

        GameState showRegistered(Class<? extends GameState> type, Object data, boolean restartable);

        <T extends GameState> T getState(Class<T> type);
    }

    protected final GameContext game;

    /**
     * Children are keyed by runtime class, so a second state of the same class replaces the first;
     * the map stays null until the first registerState.
     */
    private Map<Class<? extends GameState>, GameState> stateMap;
    /**
     * activate pushes the outgoing child only when it is transient and the switch is restartable;
     * popOrExit restores it.
     */
    private Stack<GameState> stateStack;
    private GameState currentState;

    /**
     * This is the parent's adapter; for a root state it is null, so requests to switch, exit or
     * send messages do nothing.
     */
    private StateHost host;
    private InputController uiHost;

    /**
     * resetStack sets this so that the next base advanceState keeps the child just chosen instead
     * of replacing a non-transient child with the stack top.
     */
    private boolean transitionPending;

    public GameState(GameContext game) {
        this.game = game;
    }

    /**
     * Only children already registered receive the controller, recursively, so call this after the
     * registerState calls.
     */
    protected void setUiHost(InputController uiHost) {
        this.uiHost = uiHost;
        if ((stateMap != null) && !stateMap.isEmpty()) {
            for (Class<? extends GameState> klass : stateMap.keySet()) {
                stateMap.get(klass).setUiHost(this.uiHost);
            }
        }
    }

    protected void clearStates() {
        if (stateMap != null) {
            stateMap.clear();
        }
    }

    /**
     * The state must be non-null, because its class is read for the key. The adapter set as its
     * host is how the child's switchTo and sendMessage reach back here.
     */
    protected void registerState(GameState state) {
        if (state != null) {
            System.out.println("Registered " + state.getClass().getSimpleName());
        }
        if (stateMap == null) {
            stateMap = new HashMap<>();
        }
        stateMap.put(state.getClass(), state);
        state.setHost(hostAdapter);
    }

    protected boolean hasState(Class<? extends GameState> type) {
        if (stateMap != null) {
            return stateMap.get(type) != null;
        }
        return false;
    }

    /**
     * Resumes the child chain when this state is entered again. A non-transient child is swapped
     * for the stack top unless a transition is pending; the surviving child is re-entered with
     * null data, takes the listener and resumes its own children. The data argument is unused
     * here.
     */
    protected void advanceState(Object data) {
        if (currentState != null) {
            if (!currentState.isTransient() && !transitionPending) {
                currentState = null;
                if ((stateStack != null) && !stateStack.isEmpty()) {
                    currentState = stateStack.pop();
                }
            }
            if (currentState != null) {
                currentState.onExit(null);
                if (uiHost != null) {
                    uiHost.setListener(currentState);
                }
                currentState.advanceState(null);
            }
        }
        transitionPending = false;
    }

    /**
     * The child clears its own children before its own leave hook runs; currentState is kept so
     * advanceState can resume it.
     */
    protected void deactivateCurrent() {
        if (currentState != null) {
            currentState.deactivateCurrent();
            currentState.onEnter();
        }
    }

    /**
     * If the child accepts dismissal, it is popped for the previous child. For example, with stack
     * [A] and current B, one back press makes A current and returns false; a second press leaves
     * no child and returns true.
     */
    public boolean isDone() {
        if (currentState == null) {
            return true;
        }
        else if (currentState.onDismiss()) {
            return !popOrExit();
        }
        else {
            return false;
        }
    }

    protected void requestExit() {
        if (host != null) {
            host.popOrExit();
        }
    }

    protected <T extends GameState> T findHostState(Class<T> type) {
        if (host != null) {
            return host.getState(type);
        }
        else {
            return null;
        }
    }

    protected GameState switchTo(Class<? extends GameState> type) {
        return switchWith(type, null);
    }

    protected GameState switchWith(Class<? extends GameState> type, Object data) {
        return switchHost(type, data, true);
    }

    /**
     * A null type makes the parent drop its current child. With restartable true, this state is
     * first pushed on the parent's stack if it is transient.
     */
    protected GameState switchHost(Class<? extends GameState> type, Object data, boolean restartable) {
        if (host != null) {
            return host.showRegistered(type, data, restartable);
        }
        else {
            return null;
        }
    }

    /**
     * Returns true only when a previous child was restored; with an empty stack the current child
     * is left and input returns to this state.
     */
    protected boolean popOrExit() {
        if (((stateStack == null) || stateStack.isEmpty())) {
            return activate((GameState)null, null, false) != null;
        }
        else {
            return activate(stateStack.pop(), null, false) != null;
        }
    }

    protected GameState showState(Class<? extends GameState> type) {
        return showWith(type, null);
    }

    protected GameState showWith(Class<? extends GameState> type, Object data) {
        return showRegistered(type, data, true);
    }

    /**
     * An unregistered type prints a message and returns null without changing the current child.
     */
    protected GameState showRegistered(Class<? extends GameState> type, Object data, boolean restartable) {
        if (stateMap != null) {
            GameState newState;
            if (type == null) {
                return activate((GameState)null, data, restartable);
            }
            else if ((newState = stateMap.get(type)) != null) {
                return activate(newState, data, restartable);
            }
            else {
                System.out.println("BAD - Missing " + type.getSimpleName() + " in " + getClass().getSimpleName());
            }
        }

        return null;
    }

    /**
     * Re-activating the current child does nothing unless it is persistent, in which case it is
     * left and entered again. The old chain leaves before the new child enters. The listener is
     * set before the new child's advanceState, so a deeper child activated there takes it last.
     */
    protected GameState activate(GameState newState, Object data, boolean restartable) {
        if ((newState == currentState) && ((currentState != null) && !currentState.isPersistent())) {
            return newState;
        }

        if (stateStack == null) {
            stateStack = new Stack<>();
        }

        if (currentState != null) {
            if (restartable && currentState.isTransient() && (newState != currentState)) {
                stateStack.push(currentState);
            }

            currentState.deactivateCurrent();
            currentState.onEnter();
        }

        if (newState != null) {
            newState.onExit(data);
        }

        if (uiHost != null) {
            if (newState != null) {
                uiHost.setListener(newState);
            }
            else {
                uiHost.setListener(this);
            }
        }

        if (newState != null) {
            newState.advanceState(data);
        }

        // Assigned last, so during the hooks above getCurrentState still returns the outgoing
        // child.
        currentState = newState;

        return newState;
    }

    protected void clearStack() {
        resetStack();
    }

    /**
     * No hook runs until advanceState; an unknown type leaves no current child.
     */
    protected void setCurrent(Class<? extends GameState> type) {
        resetStack();

        GameState state = stateMap.get(type);
        if (state != null) {
            currentState = state;
        }
    }

    /**
     * Builds a return path without running hooks. setSequence(A, B, C) with all three transient
     * leaves stack [A, B] and current C, so pops return to B and then A. An unregistered type sets
     * current to null, and nothing is pushed for it.
     */
    protected void setSequence(Class<? extends GameState>... types) {
        resetStack();

        for (int i = 0; i < types.length; i++) {
            GameState state = stateMap.get(types[i]);

            if ((currentState != null) && currentState.isTransient()) {
                stateStack.push(currentState);
            }

            if (state != null) {
                currentState = state;
            }
            else {
                currentState = null;
            }
        }
    }

    private void resetStack() {
        if (stateStack == null) {
            stateStack = new Stack<>();
        }

        currentState = null;
        stateStack.clear();
        transitionPending = true;
    }

    protected void sendMessage(String message, Object data) {
        forwardMessage(message, data);
    }

    protected void sendSignal(String message) {
        forwardMessage(message, null);
    }

    /**
     * Each parent's sendMessage, which subclasses may override to react, forwards again until a
     * state whose host is null.
     */
    protected void forwardMessage(String message, Object data) {
        if (host != null) {
            host.sendMessage(message, data);
        }
    }

    protected GameState getCurrentState() {
        return currentState;
    }

    public void onEnter() {
        onExit();
    }

    public void onExit(Object fromData) {
        onEnter(fromData);
    }

    /**
     * Entry and exit under the names most states override: onExit(Object) runs onEnter(Object)
     * when the state becomes current, and onEnter() runs onExit() when it is left.
     */
    public void onEnter(Object data) {
    }

    public void onExit() {
    }

    public void setHost(StateHost host) {
        this.host = host;
    }

    @SuppressWarnings("unchecked")
    public <T extends GameState> T getState(Class<T> type) {
        return (T)stateMap.get(type);
    }

    /**
     * The call passes through the current child down to the deepest active state.
     */
    public void update(float delta) {
        if (currentState != null) {
            currentState.update(delta);
        }
    }

    public void render(float delta) {
        if (currentState != null) {
            currentState.render(delta);
        }
    }

    /**
     * Transient states can be pushed and resumed; in advanceState a non-transient current child is
     * replaced by the stack top.
     */
    public boolean isTransient() {
        return true;
    }

    public boolean isPersistent() {
        return false;
    }

    /**
     * The user asks to dismiss this state (the back key). Answers whether the state accepts being
     * closed: isDone decides, so a state that steps back through its panels and dialogs in isDone
     * does so on back. States that spell this hook onBack override this instead.
     */
    public boolean onDismiss() {
        return isDone();
    }

    @Override
    public boolean onTapAt(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchDown(InputEvent actor, float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean onPinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public boolean onLongPressAt(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(InputEvent actor, float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void onZoom(float x, float y, float amount, float ratio) {
        // no-op
    }

    @Override
    public void onZoomLevel(int level) {
        // no-op
    }

    @Override
    public void onTouchDragged(InputEvent actor, float x, float y, int pointer, int button) {
        // no-op
    }

    @Override
    public void onTap(InputEvent actor, float x, float y, int count) {
        // no-op
    }

    /**
     * Field initializers run before any subclass constructor body, so the adapter exists when
     * PlayState calls registerState; its popOrExit drops the boolean result.
     */
    private final StateHost hostAdapter = new StateHost() {
        @Override
        public void sendMessage(String message, Object data) {
            GameState.this.sendMessage(message, data);
        }

        @Override
        public void popOrExit() {
            GameState.this.popOrExit();
        }

        @Override
        public GameState showRegistered(Class<? extends GameState> type, Object data, boolean restartable) {
            return GameState.this.showRegistered(type, data, restartable);
        }

        @Override
        public <T extends GameState> T getState(Class<T> type) {
            return GameState.this.getState(type);
        }
    };
}
