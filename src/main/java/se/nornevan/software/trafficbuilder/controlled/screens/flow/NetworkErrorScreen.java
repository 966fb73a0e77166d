package se.nornevan.software.trafficbuilder.controlled.screens.flow;

import retrofit.RetrofitError;

import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.model.GameContext;

/**
 * State that switches to the network diagnosis screen when a network error is reported
 */
public abstract class NetworkErrorScreen extends GameState {

    protected final GameScreen game2;

    /**
     * Pending network error, set by handleError and consumed by the next update; only the latest
     * one is kept.
     */
    private RetrofitError networkError;

    public NetworkErrorScreen(GameScreen game2, GameContext context) {
        super(context);
        this.game2 = game2;
    }

    public void showError(RetrofitError error) {
        this.handleError(error, "Unknown location");
    }

    /**
     * Handle a rest error: network errors switch to the diagnosis screen, other errors are logged
     */
    public void handleError(RetrofitError error, String method) {
        // Only NETWORK errors are kept for diagnosis. A null error or any other kind is printed,
        // and only a non-null one is sent to the error log.
        if (error != null && error.getKind() == RetrofitError.Kind.NETWORK) {
            // Display network diagnose screen
            this.networkError = error;
        } else {
            System.out.println("Server error");
            if (error != null) {
                AccountManager.getInstance().getView().logError(error.getLocalizedMessage());
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The signal is deferred to update, and the field is cleared first, so one stored error
        // sends exactly one diagnosis signal.
        if (this.networkError != null) {
            this.networkError = null;
            this.sendSignal("networkdiagnos");
        }
    }
}
