/*
 * Runs the settings screen. onExit finds the settings view once, syncs it with the current
 * language, handedness, offline mode and network availability, and wires optionsListener. onEnter
 * hides the keyboard, removes the view, detaches the listener and saves settings. Listener
 * callbacks change global game settings and forward a reloadui message where the layout must be
 * rebuilt. Text typed at the command prompt is run through a fixed table of cheat codes that flip
 * static switches or change state, and is also posted to the server with the device and user ids.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.badlogic.gdx.Input;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.engine.driving.BlindSteering;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.engine.weather.WeatherSettings;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.ui.hud.HiddenOverlay;
import se.nornevan.software.trafficbuilder.ui.widgets.Toolbar;
import se.nornevan.software.trafficbuilder.screen.SettingsScreen;

public class OptionsPanel extends GameState {
    private SettingsScreen optionsMenu;


    /**
     * Receives the text from the command prompt that onCommand opens.
     */
    private final Input.TextInputListener chatListener = new Input.TextInputListener() {
        @Override
        public void canceled() {

        }

        @Override
        public void input(final String s) {
            // Maybe perform cheat code
            if (s.trim().length() > 0) {
                // Every cheat is tried in turn, so one input triggers each cheat that lists it.
                // Matching uses the untrimmed text, so " fps" passes the blank check but matches
                // nothing.
                for (int i = 0; i < cheats.length; i++) {
                    cheats[i].tryApply(s);
                }

                // The text is sent whether or not it matched a cheat.
                final ClientCode code = new ClientCode();
                code.setCode(s);
                code.setDeviceid(AccountManager.getInstance().getView().getDeviceId());
                code.setClientid(String.valueOf(Accounts.getInstance().getUserId()));

                // Send to server
                ApiService.getInstance().getDataServer().sendCode(code, sendCallback);
            }
        }
    };


    /**
     * A raw callback: the reply body is cast to String and passed to onSent. Neither onSent nor
     * failure acts on the result, so the server's answer changes nothing on screen.
     */
    private final Callback<String> sendCallback = new Callback() {
        @Override
        public void success(Object o, Response response) {
            onSent((String) o, response);
        }

        public void onSent(final String s, final Response response) {

        }

        @Override
        public void failure(RetrofitError retrofitError) {

        }
    };


    public OptionsPanel(final GameView game4, final MapViewport services, final GameContext context,
                        final boolean offlineMode) {
        super(context);
        this.services = services;
        this.game4 = game4;

        this.offlineMode = offlineMode;
    }


    private final SettingsScreen.SettingsListener optionsListener = new SettingsScreen.SettingsListener() {
        @Override
        public void onAutoSaveChanged(final float interval) {
            // The float delivered here is applied as the UI scale, and the viewport re-lays out
            // its children so the new scale shows at once.
            Game.getInstance().setUiScale(interval);
            services.layoutChildren();
        }

        @Override
        public void onLanguageChanged(final Strings.Language language) {
            Strings.getInstance().setLanguage(language);
            // The view is updated directly before the reloadui message goes out, so its own labels
            // switch language too.
            optionsMenu.onLanguageChanged(language);
            forwardMessage("reloadui", null);
        }

        @Override
        public void onCommand() {
            AccountManager.getInstance().getView().showTextInput(chatListener, Strings.get("set_command"), "", "", -1);
        }

        @Override
        public void onChanged(final boolean leftHanded) {
            Game.getInstance().setLeftHanded(leftHanded);
            forwardMessage("reloadui", null);
        }

        @Override
        public void onAccounts() {
            switchTo(LoginScreen.class);
        }

        @Override
        public void onUnitChanged() {
            // Lane elements showing a speed limit sign (icon type 1) set their own limit again,
            // which picks the sign for the new unit; other icons and non-lane elements stay as
            // they are.
            for (int i = 0; i < game.getRoadElements().size(); i++) {
                RoadElement el = (RoadElement) game.getRoadElements().get(i);
                if (el instanceof LaneElement) {
                    LaneElement lane = (LaneElement) el;
                    if (lane.getIconType() == 1) {
                        lane.setSpeedLimit(lane.getSpeedLimit());
                    }
                }
            }
        }
    };


    /**
     * A cheat with one or more accepted codes. tryApply compares the typed string with each code,
     * ignoring case, and on a match shows a confirmation and runs apply.
     */
    private static abstract class CheatCode {
        private final String[] codes;


        public CheatCode(final String... codes) {
            this.codes = codes;
        }


        public void tryApply(final String code) {
            for (int i = 0; i < codes.length; i++) {
                // Example: the input "torsvrede" equals "TorsVrede" when case is ignored, so the
                // message shows and apply runs once. The loop does not stop at a match, so a code
                // listed twice would apply twice.
                if (code.equalsIgnoreCase(codes[i])) {
                    AccountManager.getInstance().getView().showMessage("Cheat applied!");
                    apply();
                }
            }
        }


        public abstract void apply();
    }


    /**
     * Several cheats accept two spellings of the same word. Each weather cheat toggles: entering
     * it sets its weather as forced, and entering it again while that weather is forced resets the
     * field to null. The first cheat resets the forced weather to null every time.
     */
    private final CheatCode[] cheats = new CheatCode[]{
            new CheatCode("Vaderlek", "V\u00e4derlek") {
                @Override
                public void apply() {
                    WeatherSettings.forcedWeather = null;
                }
            },
            new CheatCode("Regnardet?") {
                @Override
                public void apply() {
                    final WeatherSettings.WeatherType forced = WeatherSettings.WeatherType.RAIN;
                    // Example: with THUNDER forced, this sets RAIN. Entering the code again while
                    // RAIN is forced sets null.
                    WeatherSettings.forcedWeather = (WeatherSettings.forcedWeather == forced) ? null : forced;
                }
            },
            new CheatCode("TorsVrede") {
                @Override
                public void apply() {
                    final WeatherSettings.WeatherType forced = WeatherSettings.WeatherType.THUNDER;
                    WeatherSettings.forcedWeather = (WeatherSettings.forcedWeather == forced) ? null : forced;
                }
            },
            new CheatCode("Solkatt") {
                @Override
                public void apply() {
                    final WeatherSettings.WeatherType forced = WeatherSettings.WeatherType.CLEAR;
                    WeatherSettings.forcedWeather = (WeatherSettings.forcedWeather == forced) ? null : forced;
                }
            },
            new CheatCode("Dimfilt") {
                @Override
                public void apply() {
                    final WeatherSettings.WeatherType forced = WeatherSettings.WeatherType.FOG;
                    WeatherSettings.forcedWeather = (WeatherSettings.forcedWeather == forced) ? null : forced;
                }
            },
            new CheatCode("Handelser", "H\u00e4ndelser") {
                @Override
                public void apply() {
                    Game.eventsEnabled = !Game.eventsEnabled;
                }
            },
            new CheatCode("Fps") {
                @Override
                public void apply() {
                    game4.toggleHudLabel();
                }
            },
            new CheatCode("Ogonsten", "\u00d6gonsten") {
                @Override
                public void apply() {
                    HiddenOverlay.visible = !HiddenOverlay.visible;
                }
            },
            new CheatCode("GomdaSaker", "G\u00f6mdaSaker") {
                @Override
                public void apply() {
                    Game.getInstance().showHidden = !Game.getInstance().showHidden;
                    // The toolbar light type goes back to the default every time the hidden-items
                    // switch flips.
                    game4.getToolbar().setLightType(LightType.getDefault());
                }
            },
            new CheatCode("Uppdatera") {
                @Override
                public void apply() {
                    AccountManager.getInstance().getView().openStorePage();
                }
            },
            new CheatCode("Blindstyre") {
                @Override
                public void apply() {
                    BlindSteering.enabled = !BlindSteering.enabled;
                }
            },
            new CheatCode("DevMap") {
                @Override
                public void apply() {
                    switchTo(BugReportPanel.class);
                }
            }
    };

    private final MapViewport services;
    private final GameView game4;

    private final boolean offlineMode;


    @Override
    public void onExit(final Object arg) {
        if (optionsMenu == null) {
            optionsMenu = services.getWorldView2().findActor(SettingsScreen.class);
        }

        // Language and handedness are pushed to the view only when the panel is not offline, while
        // groups are enabled only when it is offline.
        if (!offlineMode) {
            optionsMenu.onLanguageChanged(Strings.getInstance().getLanguage());
            optionsMenu.setLeftHanded(Game.getInstance().isLeftHanded());
        }

        optionsMenu.setGroupsEnabled(offlineMode);
        services.getWorldView2().addWidget(optionsMenu);
        // Accounts can be opened only while the API service reports internet access, and this is
        // checked again on every entry.
        optionsMenu.setAccountsEnabled(ApiService.getInstance().isInternetAvailable());
        optionsMenu.setListener(optionsListener);
    }


    @Override
    public void onEnter() {
        AccountManager.getInstance().getView().hideKeyboard();

        services.getWorldView2().removeActor(optionsMenu);
        optionsMenu.setListener(null);
        // Settings are saved each time the screen is left, so changes from all callbacks are
        // persisted together.
        Game.getInstance().saveSettings();
    }
}
