/*
 * Shows one menu widget from a screen stage and, when it closes, hands control to the sibling
 * named by getReturnTarget, or finishes. Entering adds the menu only while hints are enabled and
 * the session is unfinished; otherwise it moves straight on. Leaving an available state marks the
 * session finished and saves settings, so canProceed is false on later entries.
 */
package se.nornevan.software.trafficbuilder.controlled.build;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.session.AppSession;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.ui.widgets.Widget;

public abstract class ReturnableState extends GameState implements Widget.WidgetListener {

    private final AppSession session;

    protected final ScreenStage manager;
    protected final Widget menu;

    public ReturnableState(AppSession session, GameContext game, ScreenStage manager) {
        super(game);

        this.session = session;
        this.manager = manager;

        this.menu = manager.findActor(Widget.class);
    }

    public abstract Class<? extends ReturnableState> getReturnTarget();

    public boolean isAvailable() {
        return canProceed();
    }

    @Override
    public void onExit(Object fromData) {
        if (isAvailable()) {
            manager.addWidget(menu);
        }
        else {
            onClosed();
        }
    }

    @Override
    public void onEnter() {
        menu.dismiss();
        manager.removeActor(menu);

        if (isAvailable() && (session != null)) {
            session.setFinished(true);
            Game.getInstance().saveSettings();
        }
    }

    public boolean canProceed() {
        return  Game.getInstance().isHintsEnabled() && !session.isFinished();
    }

    /**
     * Asks the parent to drop its current child without pushing it on the stack.
     */
    public void finishHere() {
        menu.dismiss();
        switchHost(null, null, false);
    }

    @Override
    public void onClosed() {
        Class<? extends ReturnableState> state = getReturnTarget();

        if (state != null) {
            returnTo(state);
        }
        else {
            finishHere();
        }
    }

    /**
     * An unavailable target is closed in turn, so control chains through return targets until one
     * is available or has none.
     */
    public void returnTo(Class<? extends ReturnableState> target) {
        ReturnableState returnTarget = findHostState(target);

        if (returnTarget != null) {
            if (returnTarget.isAvailable()) {
                switchTo(target);
            }
            else {
                returnTarget.onClosed();
            }
        }
        else {
            finishHere();
        }
    }

    /**
     * Under the default onDismiss this refuses back dismissal and hides any children from the
     * parent's isDone.
     */
    @Override
    public boolean isDone() {
        return false;
    }
}
