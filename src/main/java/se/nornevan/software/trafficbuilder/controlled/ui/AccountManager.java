/*
 * The game's way to the platform and to the logged-in player: getView() gives the AppHost the
 * launcher registered, getUserId() the current account's user id, and reportError logs an error
 * and tells the player about it.
 */
package se.nornevan.software.trafficbuilder.controlled.ui;

import com.badlogic.gdx.Gdx;

import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.ads.AdManager;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHost;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHostRegistry;

public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** The platform host; throws if the launcher has not registered one yet. */
    public AppHost getView() {
        AppHost host = AppHostRegistry.getInstance().getHost();
        if (host == null) {
            throw new IllegalStateException("No AppHost registered in AppHostRegistry");
        }
        return host;
    }

    public AdManager getAdManager() {
        return AdManager.getInstance();
    }

    public long getUserId() {
        return Accounts.getInstance().getUserId();
    }

    /** Logs the error with its stack trace and shows the player a one-line message. */
    public void reportError(Throwable error) {
        String message = error.getClass().getSimpleName() + (error.getMessage() != null ? ": " + error.getMessage() : "");
        if (Gdx.app != null) {
            Gdx.app.error("TrafficBuilder", message, error);
        } else {
            error.printStackTrace();
        }
        AppHost host = AppHostRegistry.getInstance().getHost();
        if (host != null) {
            host.logError(message);
            host.showMessage("Error: " + message);
        }
    }
}
