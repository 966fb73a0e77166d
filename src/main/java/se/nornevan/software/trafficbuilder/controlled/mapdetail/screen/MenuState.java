/*
 * Runs the main menu: it shows the info panel with its header listener, routes each menu choice to
 * another screen, and handles bug reports and the exit request. The stage counter records which
 * overlay is open, so onBack can close a dialog, ask for exit confirmation, or signal leaving. A
 * bug report is replaced by an update notice when the server reports a newer game version than
 * this build.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Input;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.MainMenu;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.ui.panels.InfoPanel;

public class MenuState extends NetworkErrorScreen {

    // 1 = menu shown, 2 = exit confirmation asked, 3 = bug report error shown, 4 = old version notice shown
    private int stage;

    /**
     * These views are fetched once, in enter, and reused; exit detaches every listener set on
     * them.
     */
    private InfoPanel menuView;
    private QuestionDialog bugReportDialog;
    private ConfirmDialog oldGameDialog;

    public MenuState(GameScreen game, GameContext game2) {
        super(game, game2);
    }

    @Override
    public void onEnter(Object param) {

        if (menuView == null) menuView = game2.getScreenManager().findActor(InfoPanel.class);
        if (bugReportDialog == null) bugReportDialog = game2.getScreenManager().findActor(QuestionDialog.class);
        if (oldGameDialog == null) oldGameDialog = game2.getScreenManager().findActor(ConfirmDialog.class);

        game2.getScreenManager().addWidget(menuView);
        menuView.getHeader().setListener(menuListener);
        // addToStage pairs with removeFromStage around the dialogs: the menu is taken off while a
        // dialog shows and added back when the dialog closes.
        menuView.addToStage();

        stage = 1;

        // Sound settings are refreshed on every entry, including returns from other screens.
        SoundSettings.getInstance().refresh();
    }

    @Override
    public void onExit() {

        menuView.removeFromStage();
        game2.getScreenManager().removeActor(menuView);
        menuView.getHeader().setListener((MainMenu.MenuListener)null);

        bugReportDialog.setListener((QuestionDialog.QuestionListener)null);
        oldGameDialog.setListener((ConfirmDialog.ConfirmListener)null);
    }

    @Override
    public boolean onDismiss() {

        // Stages 3 and 4 close their dialog and return to stage 1 without consulting super.onBack.
        if (stage == 3) {
            stage = 1;
            game2.getScreenManager().removeActor(bugReportDialog);

            menuView.addToStage();
            return false;
        }

        else if (stage == 4) {
            stage = 1;
            game2.getScreenManager().removeActor(oldGameDialog);

            menuView.addToStage();
            return false;
        }

        else if (super.onDismiss()) {
            if (stage == 1) {
                stage = 2;
                AccountManager.getInstance().getView().showMessage(Strings.get("mm_exitConfirm"));
            }

            else if (stage == 2) {
                return true;
            }
        }

        return false;
    }

    private final MainMenu.MenuListener menuListener = new MainMenu.MenuListener() {

        @Override
        public void onPlay() {
            // Play and simulator open the same preview screen and differ only in the
            // ControllerType passed as its parameter.
            switchHost(PreviewPanel.class, ControllerType.TRAFFIC_CONTROLLER, true);
        }

        @Override
        public void onSimulator() {
            switchHost(PreviewPanel.class, ControllerType.SIMULATOR, true);
        }

        @Override
        public void onBuild() {
            switchHost(MapBrowserScreen2.class, null, true);
        }

        @Override
        public void onSettings() {
            switchHost(OptionsPanel.class, null, true);
        }

        @Override
        public void onAbout() {
            switchHost(MainMenuScreen.class, null, true);
        }

        @Override
        public void onReportBug() {

            ServerData serverData = ApiService.getInstance().getServerData();
            // For example, a server version of 42 against a local version code of 40 shows the
            // notice; equal versions, or no server data yet, go to the report prompt.
            if (serverData != null && serverData.getGameVersion() > Game.getVersionCode()) {

                oldGameDialog.showQuestion("OldGame");
                oldGameDialog.setListener(oldGameListener);

                game2.getScreenManager().addWidget(oldGameDialog);
                menuView.removeFromStage();

                stage = 4;
            }

            else {

                AccountManager.getInstance().getView().showTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(String input) {

                        // Blank or whitespace-only input is dropped without sending, and the error
                        // dialog appears only when sendBugReport returns false.
                        if (input.trim().length() > 0 && !AccountManager.getInstance().getView().sendBugReport(input)) {

                            bugReportDialog.setTexts(Strings.get("mm_reportBug"), Strings.get("mm_reportBugErr"), Strings.get("mm_ok"));
                            bugReportDialog.setListener(dialogListener);

                            game2.getScreenManager().addWidget(bugReportDialog);
                            menuView.removeFromStage();

                            stage = 3;
                        }
                    }

                    @Override
                    public void canceled() {

                    }
                }, Strings.get("mm_reportBug"), "", Strings.get("mm_reportBugHint"), -1);
            }

        }

        @Override
        public void onRateGame() {
            AccountManager.getInstance().getView().openStorePage();
        }
    };

    private final QuestionDialog.QuestionListener dialogListener = new QuestionDialog.QuestionListener() {

        @Override
        public void onConfirm() {
            // Confirming the error message goes through the stage 3 branch of onBack.
            onDismiss();
        }
    };

    private final ConfirmDialog.ConfirmListener oldGameListener = new ConfirmDialog.ConfirmListener() {

        @Override
        public void onYes() {

            // The store page opens before the dialog closes through the stage 4 branch of onBack;
            // declining only closes it.
            AccountManager.getInstance().getView().openStorePage();
            onDismiss();
        }

        @Override
        public void onNo() {

            onDismiss();
        }
    };
}
