/*
 * Asks a yes/no update question. onExit finds the confirm dialog once, attaches the listener, sets
 * the question and adds the dialog to the screen. onEnter removes the dialog and detaches the
 * listener. Either answer leaves the state, and yes opens the store page first.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;

/**
 * Asks the user whether to update.
 */
public class UpdatePanel extends NetworkErrorScreen {
    private ConfirmDialog dialog;

    private final ConfirmDialog.ConfirmListener dialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            AccountManager.getInstance().getView().openStorePage();
            // Going through onNo means both answers end with requestExit.
            onNo();
        }

        @Override
        public void onNo() {
            requestExit();
        }
    };


    public UpdatePanel(final GameScreen host, final GameContext context) {
        super(host, context);
    }


    @Override
    public boolean isTransient() {
        return false;
    }


    @Override
    public void onExit(final Object arg) {

        if (dialog == null) {
            dialog = game2.getScreenManager().findActor(ConfirmDialog.class);
        }

        // The listener is attached before the dialog is added and is cleared in onEnter, so
        // answers reach this state only while the dialog is shown.
        dialog.setListener(dialogListener);

        dialog.showQuestion("Update");

        game2.getScreenManager().addWidget(dialog);
    }

    @Override
    public void onEnter() {
        game2.getScreenManager().removeActor(dialog);
        dialog.setListener(null);
    }

}
