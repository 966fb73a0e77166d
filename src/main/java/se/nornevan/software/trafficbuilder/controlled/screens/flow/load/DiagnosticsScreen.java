/*
 * Shows the shared ConfirmDialog with a spinner and asks the data server why it is down. When the
 * answer arrives, the spinner is replaced by either the server's message or the generic network
 * error text, with an OK button. Confirming sends the diagnosdone signal so the surrounding flow
 * can move on. Hide detaches the listener before hiding the panel, and show attaches it again.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.flow.load;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.ui.panels.ConfirmDialog;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;

public class DiagnosticsScreen extends GameState {

    private final GameScreen serviceLocator;

    private ConfirmDialog dialog;


    private final ConfirmDialog.Listener dialogListener = new ConfirmDialog.Listener() {
        @Override
        public void onConfirm() {
            sendSignal("diagnosdone");
        }
    };


    public DiagnosticsScreen(final GameScreen gameScreen, final GameContext context) {

        super(context);

        this.serviceLocator = gameScreen;
    }

    @Override
    public boolean onDismiss() {
        return false;
    }

    @Override
    public void onEnter(final Object context) {

        if (dialog == null) {
            dialog = serviceLocator.getScreenManager().findActor(ConfirmDialog.class);
        }

        // The listener is attached before the request starts, so the OK button works as soon as
        // showMessage makes it visible.
        dialog.setListener(dialogListener);

        serviceLocator.getScreenManager().addWidget(dialog);

        dialog.setSpinnerVisible(true);

        ApiService.getInstance().getDataServer().getServerDownReason(new Callback<DiagnosticMsg>() {
            @Override
            public void success(final DiagnosticMsg diagnosticMsg, final Response response) {
                showMessage(diagnosticMsg.getMsg());
            }


            @Override
            public void failure(RetrofitError error) {
                // Any failure, with or without an HTTP response, shows the same localized network
                // error.
                showMessage(Strings.get("mm_network_err"));
            }
        });
    }

    @Override
    public void onExit() {

        dialog.setListener(null);

        serviceLocator.getScreenManager().removeActor(dialog);
    }


    /**
     * Both callback outcomes end here, so the dialog always leaves the spinner state once the
     * request finishes.
     */
    private void showMessage(final String errorMessage) {

        dialog.setSpinnerVisible(false);
        dialog.setMessage(errorMessage);
        dialog.setOkVisible(true);
    }


}
