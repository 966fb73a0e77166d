/*
 * Drives the welcome view where the user sets a language and a user name. onExit finds the view
 * once, shows it with the current language and account key filled in, and then reloads accounts.
 * onEnter removes the view and detaches the listener. A name change is sent to the user service
 * first and is applied to the local account only on success. Along the way the name field shows an
 * editing, ok or error state.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.util.Decoder;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.WelcomeView;

/**
 * Welcome view where the user picks a language and a user name.
 */
public class ProfilePanel extends NetworkErrorScreen {
    private WelcomeView welcome;


    public ProfilePanel(final GameScreen host, final GameContext context) {
        super(host, context);
    }

    @Override
    public boolean isTransient() {
        return false;
    }


    @Override
    public void onExit(final Object arg) {

        if (welcome == null) {
            welcome = game2.getScreenManager().findActor(WelcomeView.class);
        }

        game2.getScreenManager().addWidget(welcome);
        welcome.setListener(welcomeListener);
        welcome.addLanguage(Strings.getInstance().getLanguage());
        // The name field is filled from the current account before the accounts are reloaded.
        welcome.setUsername(Accounts.getInstance().getCurrentAccount().getKey());
        Accounts.getInstance().reload();
    }


    @Override
    public void onEnter() {
        game2.getScreenManager().removeActor(welcome);
        welcome.setListener(null);
    }


    private final WelcomeView.WelcomeListener welcomeListener = new WelcomeView.WelcomeListener() {
        @Override
        public void onConfirm() {
            requestExit();
        }

        @Override
        public void onLanguageSelected(final Strings.Language language) {
            Strings.getInstance().setLanguage(language);
            welcome.addLanguage(language);
            // Forwarded only after the view already shows the new language.
            forwardMessage("reloaduiwelcome", null);
        }

        @Override
        public void onUsernameChanged(final String username) {
            final Account account = Accounts.getInstance().getCurrentAccount();
            // The field shows its editing state until one of the callbacks below replaces it with
            // ok or error.
            welcome.getUsernameField().showEditing();
            final User user = new User();
            user.setObjectId(account.getId());
            user.setName(username);
            ApiService.getInstance().getUserHandler().updateUser(account.getHash(), user, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onUpdated((Response) o, response);
                }

                public void onUpdated(final Response response, final Response response2) {
                    // The key is set before computeHash, so the new hash combines the new name
                    // with the second part decoded from the old hash. The guest account keeps its
                    // hash.
                    account.setKey(username);
                    Accounts.getInstance().saveAccounts();

                    if (account.getId() != Accounts.getInstance().getGuestAccount().getId()) {
                        account.computeHash(account.getKey(), Decoder.decode(account.getHash())[1]);
                    }

                    welcome.getUsernameField().showOkState();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    welcome.getUsernameField().showErrorState();
                    // HTTP errors only mark the field; non-HTTP failures are also passed to
                    // showError.
                    if (retrofitError.getKind() != RetrofitError.Kind.HTTP) {
                        showError(retrofitError);
                    }
                }
            });
        }
    };
}
