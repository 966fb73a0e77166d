/*
 * Manages up to three stored accounts through a session panel with select, edit and add actions,
 * swapping that panel for a busy panel, an error dialog or a remove confirmation as needed. The
 * state field drives isDone: 1 means the session panel is up, 2 a login request is pending, 3 the
 * error dialog is shown and 4 the remove confirmation is shown. Adding an account asks for a
 * username and then a password, sends a login request, and on success stores the account and
 * refreshes the panel on the main thread. The dialog listeners close their dialog by calling
 * isDone, which puts the session panel back.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.screen.AccountsPage;

/**
 * Screen for managing the logged in accounts.
 */

public class LoginScreen extends NetworkErrorScreen {

    /** Current state */
    int state;

    /** Session panel */
    AccountsPage session;

    /** Panel shown while communicating with the server */
    ButtonRow keyboard;

    /** Error dialog */
    QuestionDialog errorPanel;

    /** Remove confirmation dialog */
    ConfirmDialog removePanel;

    /** Current user */
    Account currentUser;

    public LoginScreen(GameScreen _screen, GameContext context) {
        super(_screen, context);
    }

    @Override
    public void onExit(Object data) {
        // Each actor is looked up once on the first call and cached, and later calls reuse it.
        // resetStack below needs session to be set already.
        if(session == null) {
            session = game2.getScreenManager().findActor(AccountsPage.class);
        }
        if(keyboard == null) {
            keyboard = game2.getScreenManager().findActor(ButtonRow.class);
        }
        if(errorPanel == null) {
            errorPanel = game2.getScreenManager().findActor(QuestionDialog.class);
        }
        if(removePanel == null) {
            removePanel = game2.getScreenManager().findActor(ConfirmDialog.class);
        }

        // Fills the panel's slots before it is shown, so accounts added or removed since the last
        // visit appear.
        resetStack();

        game2.getScreenManager().addWidget(session);
        session.setListener(sessionListener);
        // State 1 makes isDone defer to the parent until a request or dialog changes the state.
        state = 1;
    }

    /**
     * Copies the first, second and third stored accounts into the panel. session must already be
     * found, so this only works once onExit has run.
     */
    final void resetStack() {
        Accounts accounts = Accounts.getInstance();
        session.setFields(accounts.getFirstAccount(), accounts.getSecondAccount(), accounts.getThirdAccount());
    }

    @Override
    public void onEnter() {
        game2.getScreenManager().removeActor(session);
        // Clears the listener that onExit set, as well as removing the panel.
        session.setListener(null);
    }

    @Override
    public boolean isDone() {
        // For example, after a failed login the state is 3. Confirming the error dialog calls
        // isDone, which resets the state to 1 and returns false. Only the next back request then
        // reaches super.isDone.
        switch (state) {
            case 1 : {
                return super.isDone();
            }
            case 2 : {
                // Communicating with the server so ignore for now
                return false;
            }
            // Swaps the error dialog back for the session panel and returns false, so the screen
            // stays open.
            case 3 : {
                // Go back to session panel
                state = 1;
                game2.getScreenManager().removeActor(errorPanel);
                game2.getScreenManager().addWidget(session);
                errorPanel.setListener(null);
                return false;
            }
            // Closes the remove confirmation after either answer, the same way case 3 closes the
            // error dialog.
            case 4 : {
                state = 1;
                game2.getScreenManager().removeActor(removePanel);
                game2.getScreenManager().addWidget(session);
                removePanel.setListener(null);
                return false;
            }
        }
        // Any other state value falls back to the parent's answer.
        return super.isDone();
    }

    //region ......... Session panel ................................

    private final AccountsPage.Listener sessionListener = new AccountsPage.Listener() {

        @Override
        public void onSelect(Account account) {
            // Kept so that panelListener.onYes knows which account to remove if the user confirms.
            currentUser = account;
            state = 4;
            removePanel.setListener(panelListener);
            removePanel.showQuestion("Remove");
            game2.getScreenManager().removeActor(session);
            game2.getScreenManager().addWidget(removePanel);
        }

        @Override
        public void onEdit(Account account) {
            // Edit the account
            switchWith(LoginState.class, account);
        }

        @Override
        public void onAdd() {
            // The password prompt is only opened from the username callback. Cancelling either
            // prompt ends the flow with no account created.
            final Input.TextInputListener usernameListener = new Input.TextInputListener() {
                @Override
                public void input(final String username) {
                    // Get password for user
                    final Input.TextInputListener passwordListener = new Input.TextInputListener() {
                        @Override
                        public void input(final String password) {
                            // Create the account
                            createAccount(username, password);
                        }

                        @Override
                        public void canceled() {

                        }
                    };
                    // Get password
                    AccountManager.getInstance().getView().showPasswordInput(passwordListener, Strings.get("set_psw"), "", "", 191);
                }

                @Override
                public void canceled() {

                }
            };
            // Get username
            AccountManager.getInstance().getView().showTextInput(usernameListener, Strings.get("set_username"), "", "", 191);
        }

        // Returns silently when the username is already stored. Otherwise it enters state 2 and
        // shows the busy panel, so isDone ignores back requests until the server answers.
        void createAccount(final String username, final String password) {
            // Check if account already in there
            Accounts accounts = Accounts.getInstance();
            if(accounts.findAccount(username) != null) {
                return;
            }

            state = 2;
            game2.getScreenManager().removeActor(session);
            game2.getScreenManager().addWidget(keyboard);

            // Try to login user
            final Account account = new Account();
            // The hash built from the typed username and password is the credential sent to
            // loginUser.
            account.computeHash(username, password);

            LoginData login = new LoginData();
            login.setRegisteredDevice(AccountManager.getInstance().getView().getDeviceId());
            Game.getInstance();
            login.setGameVersion(Game.getVersionCode());

            ApiService api = ApiService.getInstance();
            api.getUserHandler().loginUser(account.getHash(), login, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    handleUser(user, response);
                }

                public void handleUser(final User user, final Response response) {
                    // Moves the result onto the main thread with postRunnable before accounts or
                    // widgets are touched.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Continue on the main thread
                            finishLogin(user, password, account);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // Something went wrong in communicating with the server.
                    // We need to handle the error and show a modal panel.
                    state = 3;
                    game2.getScreenManager().removeActor(keyboard);
                    game2.getScreenManager().addWidget(errorPanel);
                    errorPanel.showQuestion("AuthFailure");
                    errorPanel.setListener(keyboardListener);
                }
            });
        }

        void finishLogin(final User user, final String password, Account account) {
            state = 1;

            // Recomputes the hash with the name the server returned instead of the typed username,
            // and uses that name as the key.
            account.computeHash(user.getName(), password);
            account.setKey(user.getName());
            account.setObjectId(user.getObjectId());

            Accounts accounts = Accounts.getInstance();
            accounts.addAccount(account);
            // Update the panel with the accounts
            resetStack();

            game2.getScreenManager().removeActor(keyboard);
            game2.getScreenManager().addWidget(session);
        }
    };

    final QuestionDialog.QuestionListener keyboardListener = new QuestionDialog.QuestionListener() {
        @Override
        public void onConfirm() {
            // In state 3 this returns to the session panel.
            isDone();
        }
    };

    final ConfirmDialog.ConfirmListener panelListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            // Remove the selected account
            Accounts.getInstance().removeAccount(currentUser);

            // The panel is refreshed first, so isDone shows it already without the removed
            // account.
            resetStack();
            isDone();
        }

        @Override
        public void onNo() {
            // Leaves the accounts untouched. In state 4, isDone just closes the dialog.
            isDone();
        }
    };

    //endregion

}
