/*
 * Shows one saved account after authenticating it with the server, and lets the user rename it,
 * make it current, attach a password or delete it. enter returns to the account list when no
 * Account is given; otherwise it shows a waiting row and logs in. Each failed login opens a
 * password prompt, and the typed password recomputes the account hash before the login is retried.
 * A successful login fills the form on the render thread. Dialogs then trade places with the form,
 * and the stage counter records which one is open so onBack knows what to close; exit saves every
 * account.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.AccountForm;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.util.Decoder;

public class LoginState extends NetworkErrorScreen {

    // 1 = logging in, 2 = account shown, 3 = leaving, 4 = password message shown, 5 = remove confirmation shown
    private int stage;

    /**
     * These four views are fetched once, on the first enter, and reused on later entries.
     */
    private AccountForm view;
    private ButtonRow waitView;
    private QuestionDialog passwordDialog;
    private ConfirmDialog removeDialog;

    /**
     * The account being shown and edited, replaced on each entry that receives one; every server
     * call here authenticates with its current hash, so the hash must be recomputed whenever the
     * key or password changes.
     */
    private Account account;

    public LoginState(GameScreen game, GameContext game2) { super(game, game2); }

    @Override
    public void onEnter(Object param) {

        // Each lookup runs only while its field is null, so a re-entered state keeps the same view
        // instances, and the listener set below replaces any earlier one.
        if (view == null) view = game2.getScreenManager().findActor(AccountForm.class);
        if (waitView == null) waitView = game2.getScreenManager().findActor(ButtonRow.class);
        if (passwordDialog == null) passwordDialog = game2.getScreenManager().findActor(QuestionDialog.class);
        if (removeDialog == null) removeDialog = game2.getScreenManager().findActor(ConfirmDialog.class);

        view.setListener(viewListener);

        // Any parameter that is not an Account, including null, skips login entirely; stage 3
        // makes a later back press defer to super.onBack.
        if (!(param instanceof Account)) {
            stage = 3;
            requestExit();
        }

        else {
            // The waiting row stays visible until onLoggedIn or a cancelled password prompt hides
            // it.
            game2.getScreenManager().addWidget(waitView);

            account = (Account)param;
            login();
        }
    }

    /**
     * Builds the login payload from the device id and the game version code and sends it with the
     * stored hash; it is also the retry after a new password is typed, so it always resets stage
     * to 1.
     */
    private void login() {

        LoginData loginData = new LoginData();
        loginData.setRegisteredDevice(AccountManager.getInstance().getView().getDeviceId());
        Game.getInstance();
        loginData.setGameVersion(Game.getVersionCode());

        // In stage 1, onBack ignores the back key until the request finishes or the password
        // prompt is cancelled.
        stage = 1;
        ApiService.getInstance().getUserHandler().loginUser(account.getHash(), loginData, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                handleLogin(user, response);
            }

            public void handleLogin(User user, Response response) {

                // Game.onUserLogin runs on the callback's thread before the form update is queued.
                Game.onServerContact();
                onLoggedIn(user);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Every failure kind leads here, not only rejected credentials, so a network error
                // also opens the password prompt.
                showPasswordPrompt();
            }
        });
    }

    private void onLoggedIn(final User user) {

        // The view changes are posted with postRunnable so that they run on the libGDX render
        // thread before the next frame, not on the network callback's thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                stage = 2;
                Accounts accounts = Accounts.getInstance();

                // Besides the server user, the form receives the current account and the guest
                // account.
                view.setAccount(account, user, accounts.getCurrentAccount(), accounts.getGuestAccount());

                game2.getScreenManager().removeActor(waitView);
                game2.getScreenManager().addWidget(view);
            }
        });

    }


    /**
     * Prompt loop: confirming rebuilds the hash from the stored key and the typed text and calls
     * login again, which returns here if it fails again; cancelling hides the waiting row and ends
     * the loop at the account list.
     */
    private void showPasswordPrompt() {

        AccountManager.getInstance().getView().showPasswordInput(new Input.TextInputListener() {
            @Override
            public void canceled() {

                game2.getScreenManager().removeActor(waitView);

                stage = 3;
                requestExit();
            }

            @Override
            public void input(String input) {

                account.computeHash(account.getKey(), input);
                login();
            }
        }, Strings.get("set_psw"), "", "", 191);
    }

    @Override
    public void onExit() {

        // The form is on screen only in stage 2, so other stages leave it alone; the listener is
        // cleared and the accounts are saved on every exit.
        if (stage == 2) {
            game2.getScreenManager().removeActor(view);
        }

        view.setListener((AccountForm.AccountListener)null);
        Accounts.getInstance().saveAccounts();
    }

    @Override
    public boolean onDismiss() {

        // Stage 1 returns false without calling super.onBack, so back is swallowed while a login
        // is pending; stages 2 and 3 defer to the parent.
        switch (stage) {
            case 1: break;
            case 2: return super.onDismiss();

            case 3: return super.onDismiss();

            // Closing the short-password or mismatch message restores the form and detaches the
            // dialog listener, so a later confirm cannot reach this state.
            case 4: {
                game2.getScreenManager().addWidget(view);
                game2.getScreenManager().removeActor(passwordDialog);

                passwordDialog.setListener((QuestionDialog.QuestionListener)null);

                stage = 2;
                return false;
            }

            // Same restore for the removal confirmation; removeDialogListener also comes here
            // after either answer.
            case 5: {
                game2.getScreenManager().addWidget(view);
                game2.getScreenManager().removeActor(removeDialog);

                removeDialog.setListener((ConfirmDialog.ConfirmListener)null);

                stage = 2;
                return false;
            }

            default: return super.onDismiss();
        }

        return false;
    }

    /**
     * Form callbacks; each server call uses the account hash as it stands when the call is made.
     */
    private final AccountForm.AccountListener viewListener = new AccountForm.AccountListener() {

        @Override
        public void onUsernameChanged(final String username) {

            // The field shows a working indicator until the update's success or failure callback
            // replaces it.
            view.getUsernameField().showEditing();

            User user = new User();
            user.setObjectId(account.getId());
            user.setName(username);

            ApiService.getInstance().getUserHandler().updateUser(account.getHash(), user, new Callback<Response>() {

                @Override
                public void success(Response response, Response response1) {
                    handleSuccess(response, response1);
                }

                public void handleSuccess(Response response, Response response1) {

                    // The key changes only after the server accepts the new name.
                    account.setKey(username);

                    // A non-guest account has its hash rebuilt from the new key and the second
                    // element decoded from the old hash, the same argument position that receives
                    // the typed password in showPasswordPrompt; the guest account keeps its old
                    // hash.
                    if (account.getId() != Accounts.getInstance().getGuestAccount().getId()){
                        String[] hashData = Decoder.decode(account.getHash());
                        account.computeHash(account.getKey(), hashData[1]);
                    }

                    view.getUsernameField().showOkState();
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    view.getUsernameField().showErrorState();
                    // HTTP errors are shown only on the field; all other kinds also go through the
                    // parent's showError.
                    if (retrofitError.getKind() != RetrofitError.Kind.HTTP) showError(retrofitError);
                }
            });

        }

        @Override
        public void onUseAccount(Account a, User u) {
            // The selection is passed to Accounts together with the user that login returned.
            Accounts.getInstance().setCurrentAccount(a, u);
        }

        @Override
        public void onDelete() {
            // Stage 5 makes back presses close the confirmation instead of leaving.
            stage = 5;
            removeDialog.showQuestion("Remove");
            removeDialog.setListener(removeDialogListener);

            game2.getScreenManager().removeActor(view);
            game2.getScreenManager().addWidget(removeDialog);
        }

        @Override
        public void onConnectPassword() {

            // Two prompts in sequence. A first entry shorter than 4 characters shows the too-short
            // message; otherwise a second entry must match after both are trimmed, so "abcd" then
            // "abcd " passes, while "abc" fails at the first step. The untrimmed first entry is
            // what gets sent. Cancelling either prompt leaves stage 2 and the form unchanged.
            AccountManager.getInstance().getView().showPasswordInput(new Input.TextInputListener() {
                @Override
                public void input(final String text) {

                    if (text.length() < 4) {
                        stage = 4;

                        passwordDialog.setListener(passwordDialogListener);
                        passwordDialog.showQuestion("PswTooShort");

                        game2.getScreenManager().addWidget(passwordDialog);
                        game2.getScreenManager().removeActor(view);
                    }

                    else {

                        AccountManager.getInstance().getView().showPasswordInput(new Input.TextInputListener() {
                            @Override
                            public void input(String sameText) {

                                if (!text.trim().equals(sameText.trim())) {
                                    stage = 4;

                                    passwordDialog.setListener(passwordDialogListener);
                                    passwordDialog.showQuestion("PswNotMatch");

                                    game2.getScreenManager().addWidget(passwordDialog);
                                    game2.getScreenManager().removeActor(view);
                                }

                                else {

                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.setPassword(text);
                                    accountInfo.setEnable(true);

                                    ApiService.getInstance().getUserHandler().assignPassword(account.getHash(), accountInfo, new Callback<Response>() {
                                        @Override
                                        public void success(Response response, Response response1) {
                                            handleSuccess(response, response1);
                                        }

                                        public void handleSuccess(Response response, Response response1) {

                                            // As with renaming, only non-guest accounts get a new
                                            // hash, built from the key and the newly assigned
                                            // password, so later calls authenticate with it.
                                            if (account.getId() != Accounts.getInstance().getGuestAccount().getId()){
                                                account.computeHash(account.getKey(), text);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError retrofitError) {
                                            showError(retrofitError);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void canceled() {

                            }
                        }, Strings.get("set_repeat_psw"), "", "", 191);
                    }
                }

                @Override
                public void canceled() {

                }
            }, Strings.get("set_psw"), "", "", 191);
        }
    };

    /**
     * Both password messages close through onBack, which brings the form back in stage 4.
     */
    private final QuestionDialog.QuestionListener passwordDialogListener = new QuestionDialog.QuestionListener() {

        @Override
        public void onConfirm() {
            onDismiss();
        }
    };

    private final ConfirmDialog.ConfirmListener removeDialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            Accounts.getInstance().removeAccount(account);

            // onBack runs first, while stage is still 5, hiding the dialog and showing the form
            // before requestExit is called.
            onDismiss();
            requestExit();
        }

        @Override
        public void onNo() {
            // Declining only closes the dialog, through the stage 5 branch of onBack.
            onDismiss();
        }
    };
}
