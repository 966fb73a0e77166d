/*
 * The player's stored accounts: the device's own guest account, which gets its user id, name and
 * hash when the server registers this device (until then it has none), and the named accounts the
 * player has logged in with. One of them is current and its hash authenticates the server calls.
 * They are kept as JSON in libGDX preferences; the user record the server returned at login lives
 * only for the session (none means offline).
 */
package se.nornevan.software.trafficbuilder.controlled.account;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;

public class Accounts {

    private static final String PREFERENCES = "trafficbuilder.accounts";
    private static final String KEY = "accounts";

    /** What is written to the preferences. */
    private static class Stored {
        Account guest;
        List<Account> accounts = new ArrayList<Account>();
        long current = -1;
    }

    private static Accounts instance;

    private final Gson gson = new Gson();
    private Account guest = new Account();
    private final List<Account> accounts = new ArrayList<Account>();
    private Account current;
    private User user;

    private Accounts() {
        reload();
    }

    public static Accounts getInstance() {
        if (instance == null) {
            instance = new Accounts();
        }
        return instance;
    }

    /** True while this device's guest account is not registered yet, so it must register first. */
    public boolean needsLogin() {
        return guest.getId() < 0;
    }

    /**
     * Keeps the user the server has just registered for this device as the guest account and
     * makes it current. Its hash is built from the user id and the device id.
     */
    public void storeNewUser(User newUser) {
        String deviceId = newUser.getRegisteredDevice() != null
                ? newUser.getRegisteredDevice() : AccountManager.getInstance().getView().getDeviceId();
        guest = new Account();
        guest.setObjectId(newUser.getObjectId());
        guest.setKey(newUser.getName());
        guest.computeHash(String.valueOf(newUser.getObjectId()), deviceId);
        current = guest;
        user = newUser;
        saveAccounts();
    }

    /**
     * Records the user a login returned. The stored account with that user id becomes current;
     * if none has it, the login was the guest's, whose name follows the server's.
     */
    public void login(User loggedIn) {
        user = loggedIn;
        Account account = findAccount(loggedIn.getObjectId());
        if (account == null || account == guest) {
            account = guest;
            guest.setKey(loggedIn.getName());
        }
        current = account;
        saveAccounts();
    }

    public Account getGuestAccount() {
        return guest;
    }

    /** The account whose hash the server calls use; this device's guest when no other is chosen. */
    public Account getCurrentAccount() {
        return current != null ? current : guest;
    }

    public void setCurrentAccount(Account account, User accountUser) {
        current = account;
        user = accountUser;
    }

    /** The current account's user id, -1 while this device is not registered. */
    public long getUserId() {
        return getCurrentAccount().getId();
    }

    /** The user of this session's login, null while offline. */
    public User getUser() {
        return user;
    }

    /** True when no registration or login has succeeded in this session. */
    public boolean isOffline() {
        return user == null;
    }

    public Account getFirstAccount() {
        return accountAt(0);
    }

    public Account getSecondAccount() {
        return accountAt(1);
    }

    public Account getThirdAccount() {
        return accountAt(2);
    }

    private Account accountAt(int index) {
        return index < accounts.size() ? accounts.get(index) : null;
    }

    /** The stored account (guest included) with this user name, or null. */
    public Account findAccount(String key) {
        if (key.equals(guest.getKey())) {
            return guest;
        }
        for (Account account : accounts) {
            if (key.equals(account.getKey())) {
                return account;
            }
        }
        return null;
    }

    private Account findAccount(long id) {
        if (guest.getId() == id) {
            return guest;
        }
        for (Account account : accounts) {
            if (account.getId() == id) {
                return account;
            }
        }
        return null;
    }

    /** Stores a named account, replacing one with the same user id, and saves. */
    public void addAccount(Account account) {
        Account old = findAccount(account.getId());
        if (old != null && old != guest) {
            accounts.remove(old);
            if (current == old) {
                current = account;
            }
        }
        accounts.add(account);
        saveAccounts();
    }

    /** Forgets a named account (the guest cannot be removed) and saves; the guest takes its place as current. */
    public void removeAccount(Account account) {
        if (account == null || account == guest) {
            return;
        }
        accounts.remove(account);
        if (current == account) {
            current = guest;
        }
        saveAccounts();
    }

    public void saveAccounts() {
        Preferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        Stored stored = new Stored();
        stored.guest = guest;
        stored.accounts.addAll(accounts);
        stored.current = getCurrentAccount().getId();
        preferences.putString(KEY, gson.toJson(stored));
        preferences.flush();
    }

    /** Reads the stored accounts again, dropping changes that were not saved. */
    public void reload() {
        Preferences preferences = preferences();
        Stored stored = null;
        if (preferences != null) {
            try {
                stored = gson.fromJson(preferences.getString(KEY, ""), Stored.class);
            } catch (JsonParseException e) {
                Gdx.app.error("Accounts", "Stored accounts unreadable, starting without", e);
            }
        }
        if (stored == null) {
            return;
        }
        guest = stored.guest;
        accounts.clear();
        if (stored.accounts != null) {
            accounts.addAll(stored.accounts);
        }
        current = findAccount(stored.current);
    }

    private static Preferences preferences() {
        return Gdx.app == null ? null : Gdx.app.getPreferences(PREFERENCES);
    }
}
