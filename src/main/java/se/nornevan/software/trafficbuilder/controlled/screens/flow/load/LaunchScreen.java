/*
 * Runs the startup network sequence behind a spinner dialog, then always ends on
 * SimulationLoadScreen. The steps are chained through Retrofit callbacks, and each one starts the
 * next only when it succeeds: server data (or a cached copy), then ad setup, then capacity, then
 * authentication, then registration or login. Every failing step ends in showServerDown. That
 * method asks the server for a reason, falls back to the generic network error, and leaves the OK
 * button to continue. A separate device-block check runs beside this chain. When it finds a block,
 * it disables the online and upload buttons and records the block in preferences.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.flow.load;

import com.badlogic.gdx.Gdx;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.AppSettings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.ui.panels.ConfirmDialog;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DeviceBlock;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.ui.AdConfig;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;

/**
 * The screen is tied to the Game instance only through blockDevice, which disables two of its
 * buttons.
 */
public class LaunchScreen extends NetworkErrorScreen {

    private final GameView gameState;
    private ConfirmDialog dialog;


    /**
     * Confirming always moves on to the simulation loader, whichever message the sequence ended
     * with, so an error never keeps the player out of the game.
     */
    private final ConfirmDialog.Listener dialogListener = new ConfirmDialog.Listener() {
        @Override
        public void onConfirm() {
            switchTo(SimulationLoadScreen.class);
        }
    };




    public LaunchScreen(final GameView gameState, final GameScreen screen, final GameContext context) {

        super(screen, context);

        this.gameState = gameState;
    }


    @Override
    public void onEnter(final Object context) {

        if (dialog == null) {
            // The panel is looked up once and reused on later shows, because hide only hides it
            // and clears its listener.
            dialog = game2.getScreenManager().findActor(ConfirmDialog.class);
        }

        game2.getScreenManager().addWidget(dialog);

        // The listener is set again on every show because hide sets it to null.
        dialog.setListener(dialogListener);
        dialog.setSpinnerVisible(true);

        //
        // When running local
        //
        if (AppSettings.LOCAL_MODE) {
            // Local mode sends no requests and shows the start error with an OK button right away;
            // passing null means nothing is logged.
            showNetworkError(null);
        }

        //
        // Running against backend api
        //
        else {

            // Both checks start at the same time, and the block check does not wait for the
            // server-data and login chain.
            loadServerData();
            checkBlockedDevice();
        }
    }

    @Override
    public void onExit() {

        game2.getScreenManager().removeActor(dialog);

        dialog.setListener(null);
    }

    /**
     * Load the server data, fall back to the cached server data if the
     * request fails.
     */
    private void loadServerData() {

        ApiService.getInstance().getDataServer().getServerData(new Callback<ServerData>() {
            @Override
            public void success(final ServerData serverData, final Response response) {

                AppSettings.onNetworkSuccess();

                applyServerData(serverData);
            }


            @Override
            public void failure(RetrofitError error) {

                try {
                    System.out.println(">> getServerInfo error msg: " + error.getLocalizedMessage());
                    // Reading the status may throw when the failure carries no HTTP response, so
                    // both log lines sit in a try whose exception is ignored; the other callbacks
                    // follow the same pattern.
                    System.out.println(">> getServerInfo error status: " + error.getResponse().getStatus());
                }
                catch (final Exception ignored) {}

                ServerData serverData = AppSettings.getInstance()
                        .getServerData();

                // A cached copy is usable only if its first ad unit is not blank. Otherwise the
                // server is reported down, and slot 0 still gets an ad config: the saved fallback
                // unit when it is non-empty, else a fixed unit string, both with 10.
                if (serverData == null || serverData.getAdUnit1() == null || serverData.getAdUnit1().trim().length() <= 0) {

                    showServerDown();

                    if (AppSettings.getInstance().getFallbackAdUnit().length() > 0) {
                        AccountManager.getInstance().getView()
                              .initAds(0, new AdConfig(AppSettings.getInstance().getFallbackAdUnit(), 10));
                    }
                    else {
                        AccountManager.getInstance().getView()
                                .initAds(0, new AdConfig("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 10));
                    }
                }
                else {
                    System.out.println("Trying to login using cached server data");

                    // Cached data goes through the same applyServerData path, so the capacity and
                    // login requests are still made.
                    applyServerData(AppSettings.getInstance().getServerData());
                }
            }
        });
    }

    private void applyServerData(final ServerData serverData) {

        double mixChance = Math.random();

        // Picks the ad slot by weighted chance. With platform0chance 0.3 and platform1chance 0.5,
        // a draw of 0.2 gives 0, 0.6 gives 1, and 0.9 falls past both ranges and also gives 0.
        int index = mixChance < serverData.getPlatform0chance() ? 0 : mixChance < serverData.getPlatform0chance() + serverData.getPlatform1chance() ? 1 : 0;

        System.out.println("Default " + serverData.getAdUnit1() + " .. Version " + serverData.getGameVersion() + " .. Fallback " + serverData.getFallbackAdUnit1() + " .. MaxFail " + serverData.getMaxAdFailures());

        // The same AdConfig is shared by ApiService and the account view.
        AdConfig adConfig = new AdConfig(serverData);

        ApiService.getInstance().setServerInfo(serverData);
        ApiService.getInstance().setAdsData(adConfig);

        AccountManager.getInstance().getView().initAds(index, adConfig);

        AppSettings.getInstance().setFallbackAdUnit(serverData.getFallbackAdUnit1());

        // Saving here is what makes this data the cache that a later failed startup falls back to.
        AppSettings.getInstance().setServerData(serverData);

        AppSettings.getInstance().save();

        // A server-down flag in the data stops the chain before capacity and login.
        if (serverData.isServerDown()) {
            showServerDown();
        }
        else {
            loadCapacity();
        }
    }

    private void loadCapacity() {

        ApiService.getInstance().getCapacityHandler().getCapacity(new Callback<Capacity>() {
            @Override
            public void success(final Capacity capacity, final Response response) {

                AppSettings.onNetworkSuccess();

                System.out.println("Capacity: " + capacity.getMaxMaps());

                // The capacity is stored on ApiService before authentication continues the chain.
                ApiService.getInstance().setServerCapacity(capacity);

                authenticate();

            }


            @Override
            public void failure(RetrofitError error) {

                try {
                    System.out.println(">> getServerCapacity error msg: " + error.getLocalizedMessage());
                    System.out.println(">> getServerCapacity error status: " + error.getResponse().getStatus());
                }
                catch (final Exception ignored) {}

                showServerDown();
            }
        });
    }

    private void showNetworkError(final RetrofitError error) {

        dialog.setSpinnerVisible(false);
        dialog.setMessage(Strings.get("mm_network_start_err"));
        dialog.setOkVisible(true);

        // Marks the internet as unavailable; only a successful registration or login sets it back
        // to true.
        ApiService.getInstance().setInternetAvailable(false);

        if (error != null) {
            System.out.println(">>>>>>>> LOGIN NETWORK ERROR ::: " + error.getLocalizedMessage());
        }
    }

    /**
     * Determine if a registration is needed
     */
    private void authenticate() {
        // An account that needs login gets a new account registered; otherwise the stored account
        // logs in.
        if (Accounts.getInstance().needsLogin()) {
            registerNewUser();
        }
        else {
            loginExistingUser();
        }
    }

    /**
     * Create an account on the cloud
     */
    private void registerNewUser() {

        User user = new User();

        // The request identifies the device and the client version to the server.
        user.setRegisteredDevice(AccountManager.getInstance().getView().getDeviceId());
        user.setGameVersion(AppSettings.getVersion());

        ApiService.getInstance().getUserHandler().registerUser(user, new Callback<User>() {
            @Override
            public void success(final User user, final Response response) {

                AppSettings.onNetworkSuccess();

                System.out.println("New user: " + user.getObjectId());

                Accounts.getInstance().storeNewUser(user);

                ApiService.getInstance().setInternetAvailable(true);

                switchTo(SimulationLoadScreen.class);
            }


            @Override
            public void failure(RetrofitError error) {

                try {
                    System.out.println(">> registerUser error msg: " + error.getLocalizedMessage());
                    System.out.println(">> registerUser error status: " + error.getResponse().getStatus());
                }
                catch (final Exception ignored) {}

                showServerDown();
            }
        });
    }

    /**
     * Login as an existing user.
     */
    private void loginExistingUser() {

        final LoginData loginData = new LoginData();

        loginData.setRegisteredDevice(AccountManager.getInstance().getView().getDeviceId());
        loginData.setGameVersion(AppSettings.getVersion());

        // The first attempt uses ApiService's current authentication. If that fails, the same
        // loginData is sent once more with the guest account's authentication, and only a second
        // failure reports the server as down.
        ApiService.getInstance().getUserHandler().loginUser(ApiService.getInstance().getAuthentication(), loginData, new Callback<User>() {
            @Override
            public void success(final User user, final Response response) {
                finishLogin(user);
            }


            @Override
            public void failure(RetrofitError error) {

                try {
                    System.out.println(">> login error msg: " + error.getLocalizedMessage());
                    System.out.println(">> login error status: " + error.getResponse().getStatus());
                }
                catch (final Exception ignored) {}

                ApiService.getInstance().getUserHandler().loginUser(Accounts.getInstance().getGuestAccount().getHash(), loginData, new Callback<User>() {
                    @Override
                    public void success(final User user, final Response response) {
                        finishLogin(user);
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println(">>>>>> Login failure :: " + error.getLocalizedMessage());

                        showServerDown();
                    }
                });
            }
        });
    }

    private void finishLogin(final User user) {

        // Both login paths end here, and the work is posted to libGDX's main loop thread, so
        // Accounts, ApiService and the screen switch are updated on that thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                AppSettings.onNetworkSuccess();

                Accounts.getInstance().login(user);

                System.out.println("Login user: " + user.getObjectId());

                ApiService.getInstance().setInternetAvailable(true);

                switchTo(SimulationLoadScreen.class);
            }
        });
    }

    private void showServerDown() {

        // On success the server's reason is placed into the mm_network_resp text with OK shown; if
        // the reason cannot be fetched, the generic start error is shown instead.
        ApiService.getInstance().getDataServer().getServerDownReason(new Callback<DiagnosticMsg>() {
            @Override
            public void success(final DiagnosticMsg diagnosticMsg, final Response response) {

                AppSettings.onNetworkSuccess();

                dialog.setSpinnerVisible(false);
                dialog.setMessage(String.format(Strings.get("mm_network_resp"), diagnosticMsg.getMsg()));
                dialog.setOkVisible(true);
            }


            @Override
            public void failure(RetrofitError error) {

                try {
                    System.out.println(">> diagnosNetworkError error msg: " + error.getLocalizedMessage());
                    System.out.println(">> diagnosNetworkError error status: " + error.getResponse().getStatus());
                }
                catch (final Exception ignored) {}

                showNetworkError(error);
            }
        });
    }


    private void checkBlockedDevice() {

        // The language report is sent without waiting, and both callbacks are empty, so its result
        // never affects startup.
        if (AppSettings.REPORT_LANGUAGE) {
            System.out.println("Client uses language " + Strings.getInstance().getLanguage().getCode());

            final ClientCode clientCode = new ClientCode();
            clientCode.setCode("lang" + Strings.getInstance().getLanguage().getCode());
            clientCode.setDeviceid(AccountManager.getInstance().getView().getDeviceId());
            clientCode.setClientid(String.valueOf(Accounts.getInstance().getGuestAccount().getId()));

            ApiService.getInstance().getDataServer().sendCode(clientCode, new Callback<String>() {
                @Override
                public void success(final String s, final Response response) {}


                @Override
                public void failure(RetrofitError error) {}
            });
        }

        final String deviceId = AccountManager.getInstance().getView().getDeviceId();


        // After a block has been stored, the check uses the blocking form of getIsBlockedDevice,
        // and a null reply keeps the device blocked with "Connection error". Otherwise the
        // callback form is used, and any failure clears the flag.
        if (AppSettings.getInstance().getPreferences().getBoolean("blockeddevice", false)) {
            DeviceBlock deviceBlock = ApiService.getInstance().getDataServer().getIsBlockedDevice(deviceId);

            if (deviceBlock == null) {
                blockDevice("Connection error");
            }
            else {
                // A reply blocks only when its device id equals this device's id; any other id
                // clears the flag.
                if (deviceBlock.getDeviceid().equals(deviceId)) {
                    blockDevice(deviceBlock.getMsg());
                }
                else {
                    unblockDevice();
                }
            }
        }
        else {
            ApiService.getInstance().getDataServer().getIsBlockedDevice(deviceId, new Callback<DeviceBlock>() {
                @Override
                public void success(final DeviceBlock deviceBlock, final Response response) {

                    if (deviceBlock.getDeviceid().equals(deviceId)) {
                        blockDevice(deviceBlock.getMsg());
                    }
                    else {
                        unblockDevice();
                    }
                }


                @Override
                public void failure(RetrofitError error) {
                    unblockDevice();
                }
            });
        }
    }

    private void blockDevice(final String msg) {

        // The block is saved at once, so the next launch takes the blocking check path.
        AppSettings.getInstance().getPreferences().put("blockeddevice", Boolean.valueOf(true));
        AppSettings.getInstance().save();

        AccountManager.getInstance().getView().showMessage("Blocked due to: " + msg);

        // These two buttons on the Game instance are the only features this screen turns off.
        gameState.getOnlineButton().setEnabled(false);
        gameState.getUploadButton().setEnabled(false);
    }

    private void unblockDevice() {
        // Only the preference value is changed here; it is written to storage on the next settings
        // save, such as the one in applyServerData.
        AppSettings.getInstance().getPreferences().put("blockeddevice", Boolean.valueOf(false));
    }




    @Override
    public boolean onDismiss() {
        return false;
    }


    @Override
    public boolean isTransient() {
        return false;
    }


}
