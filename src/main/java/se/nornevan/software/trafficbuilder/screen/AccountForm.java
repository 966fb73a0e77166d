/*
 * Builds an account panel with four controls: a toggle for using the shown account, a username
 * field edited through a text-input dialog, a connect-password button and a delete button. Each
 * user action goes to an optional AccountListener, and all of them check it for null first.
 * setAccount fills the form from an Account and a User and decides whether deleting is allowed. It
 * also stores the account and user that onUseAccount later passes on, so it should run before the
 * toggle is clicked.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class AccountForm extends BaseScreen {
    private final TextFieldWidget usernameField;
    private final IconButton useAccountToggle;
    private final MenuButton connectPasswordButton;
    private final MenuButton deleteButton;

    private AccountListener listener;
    private Account selectedAccount;
    private User user;

    public AccountForm() {
        // The "NA" text is only a placeholder until setAccount writes the user's name into the
        // field.
        usernameField = new TextFieldWidget("NA");
        usernameField.setSize(290, 50);
        usernameField.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Tapping the field opens a text-input dialog through the AccountManager's view,
                // prefilled with the field's current text and titled by the "set_username" string.
                AccountManager.getInstance().getView().showTextInput(new com.badlogic.gdx.Input.TextInputListener() {
                    @Override
                    public void input(String text) {
                        // The field is updated before the listener runs, so a listener that reads
                        // getUsernameField() already sees the new name.
                        usernameField.setText(text);
                        if (listener != null) {
                            listener.onUsernameChanged(text);
                        }
                    }

                    // Cancelling leaves the field text unchanged and notifies nobody.
                    @Override
                    public void canceled() {
                    }
                }, Strings.get("set_username"), usernameField.getText(), "", 191);
            }
        });

        useAccountToggle = createLabel(Assets.getInstance().useAccountIcon, Strings.get("set_use_acc"), true, false);
        // The toggle takes the panel's current width, so it spans the whole row.
        useAccountToggle.setWidth(getWidth());
        useAccountToggle.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Both branches pass true to setChecked(). Only the else branch tells the listener
                // and updates deleteButton.
                if (useAccountToggle.isChecked() || listener == null) {
                    useAccountToggle.setChecked(true);
                }
                else {
                    useAccountToggle.setChecked(true);
                    // An account that has just been put in use loses its delete button, which
                    // matches the inUse rule in setAccount.
                    deleteButton.setEnabled(false);
                    // These are the values stored by the last setAccount call, and both are null
                    // if setAccount has not run yet.
                    listener.onUseAccount(selectedAccount, user);
                }
            }
        });

        connectPasswordButton = new MenuButton(Assets.getInstance().passwordIcon, Strings.get("set_connect_psw"));
        // Both action buttons are 10 narrower than the panel and 50 high.
        connectPasswordButton.setSize(getWidth() - 10, 50);
        connectPasswordButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onConnectPassword();
                }
            }
        });

        deleteButton = new MenuButton(Assets.getInstance().deleteIcon, Strings.get("mm_delete"));
        deleteButton.setSize(getWidth() - 10, 50);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        addTextItem(Strings.get("set_account"));
        addCenteredRow(useAccountToggle);
        addDefaultSpacer();

        addFlowRow(usernameField);
        addDefaultSpacer();

        addFlowRow(connectPasswordButton, deleteButton);
        addDefaultSpacer();

        finishLayout();
    }

    @Override
    public void resize(float ww, float hh, float hud) {
        super.resize(ww, hh, hud);
        // The base resize runs first, then the panel is centred in the new area.
        centerOn(ww, hh, hud);
    }

    /**
     * account is the one shown, and currentAccount is only used for comparison. All four arguments
     * are dereferenced, so none may be null. For example, with account id 3, selected id 5 and
     * current id 3, the toggle is unchecked and delete is disabled.
     */
    public void setAccount(Account account, User user, Account selectedAccount, Account currentAccount) {
        this.user = user;
        this.selectedAccount = account;
        usernameField.setText(user.getName());
        useAccountToggle.setChecked(account.getId() == selectedAccount.getId());
        // Any ok, error or editing look left over from an earlier account is reset to idle.
        usernameField.showIdleState();

        // an account that is current or selected cannot be deleted
        boolean inUse = account.getId() == currentAccount.getId() || account.getId() == selectedAccount.getId();
        deleteButton.setEnabled(!inUse);
    }

    public void setListener(AccountListener listener) {
        // Passing null is allowed and turns every click into a no-op, apart from the toggle
        // staying checked.
        this.listener = listener;
    }

    public TextFieldWidget getUsernameField() {
        return usernameField;
    }

    /**
     * The callbacks have empty bodies, so a subclass overrides only the ones it needs.
     */
    public static abstract class AccountListener {
        public void onDelete() {
        }

        public void onUsernameChanged(String s) {
        }

        public void onUseAccount(Account account, User user) {
        }

        public void onConnectPassword() {
        }
    }
}
