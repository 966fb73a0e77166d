/*
 * A welcome screen that collects a language choice and a username, and reports them, along with
 * the OK press, through a WelcomeListener. The language list is filled once from
 * Strings.getLanguages(), and each choice is forwarded to onLanguageSelected. Tapping the username
 * field opens a text-input prompt through AccountManager's view. An entered value is written into
 * the field before onUsernameChanged is called. A MapCanvas built around this view serves as the
 * list's indicator listener, is positioned on resize and is detached when the view hides.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Input.TextInputListener;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.widget.selection.ItemList;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel2;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;

public class WelcomeView extends BaseScreen {

    /**
     * This is a field initializer, so it exists before the constructor body runs and can be handed
     * to setIndicatorListener there.
     */
    private final MapCanvas inputHandler = new MapCanvas(this);
    private final IconButton okButton;
    private final Strings.Language[] languages;
    private final ItemList<Strings.Language> languageList;
    private final TextFieldWidget usernameField;

    /**
     * This stays null until setListener is called. Every callback site checks for null, so events
     * before then are dropped.
     */
    private WelcomeListener listener;

    public interface WelcomeListener {

        void onConfirm ();

        void onUsernameChanged (String username);

        void onLanguageSelected (final Strings.Language language);

    }

    public WelcomeView () {

        super();

        this.okButton = createLabel(Assets.getInstance().okIcon, Strings.get("mm_welcomeOk"), true, true);
        this.okButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (WelcomeView.this.listener != null) {
                    WelcomeView.this.listener.onConfirm();
                }
            }
        });

        // The array is read once. In this class, setChoices is called only here, so the list's
        // choices are never refreshed afterwards.
        this.languages = Strings.getLanguages();

        this.languageList = new ItemList<Strings.Language>(50);
        this.languageList.setSize(290f, 50f);
        this.languageList.setChoices(WelcomeView.this.languages);
        this.languageList.setIndicatorListener(inputHandler);
        this.languageList.setChoiceListener(new ItemList.ListListener<Strings.Language>() {
            @Override
            public void onChoice(Strings.Language object) {
                if (listener != null) {
                    listener.onLanguageSelected(object);
                }
            }
        });

        this.usernameField = new TextFieldWidget("NA");
        this.usernameField.setSize(290f, 50f);
        this.usernameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The prompt gets the localized set_username title and the field's current text as
                // its starting value, so the existing name is offered for editing.
                AccountManager.getInstance().getView().showTextInput(new TextInputListener() {
                    @Override
                    public void input (String text) {
                        // The field is updated before the listener is notified, so a listener that
                        // reads getUsernameField() sees the new text.
                        WelcomeView.this.usernameField.setText(text);
                        if (WelcomeView.this.listener != null) {
                            WelcomeView.this.listener.onUsernameChanged(text);
                        }
                    }

                    // Cancelling leaves both the field and the listener untouched.
                    @Override
                    public void canceled() {
                    }

                }, Strings.get("set_username"), usernameField.getText(), "", 191);
            }

        });

        addTextItem(Strings.get("mm_welcome"));

        addDefaultSpacer();

        // Each info label goes through showWindow for text alignment. The two field captions are
        // also passed through Strings.formatLabel.
        showWindow(addCheckItem(Strings.get("mm_welcomeMsg"), Assets.getInstance().labelStyle));

        addSpacer(10f);

        showWindow(addCheckItem(Strings.formatLabel(Strings.get("set_language")), Assets.getInstance().hintStyle));

        addFlowRow(this.languageList);

        addSpacer(10f);

        showWindow(addCheckItem(Strings.formatLabel(Strings.get("set_username")), Assets.getInstance().hintStyle));

        addFlowRow(this.usernameField);

        addDefaultSpacer();

        addFlowRow(this.okButton);

        refreshLayout();
    }

    /**
     * Despite its name, this only applies Units.alignText to the value returned by the label's
     * getField(). Nothing is opened.
     */
    private void showWindow(MessageLabel2 label) {
        Units.alignText(label.getField());
    }

    @Override
    public void resize (float delta, float x, float y) {
        // The base resize runs first, then centerOn, and the input handler is positioned last with
        // the same three arguments.
        super.resize(delta, x, y);

        centerOn(delta, x, y);

        this.inputHandler.position(delta, x, y);
    }

    @Override
    public void onHide () {
        super.onHide();

        // This runs after the base hide handling each time the view hides, with null passed to
        // detach.
        this.inputHandler.detach(null);
    }

    public void addLanguage(final Strings.Language language) {
        // This only calls select2 on the list. It never calls setChoices, so the choices stay
        // those set in the constructor.
        this.languageList.select2(language);
    }

    public TextFieldWidget getUsernameField() {
        // Callers get the widget itself, so changes they make show up on this screen.
        return usernameField;
    }

    public void setUsername(final String username) {
        // Only setText is called. Unlike the input prompt, this does not call onUsernameChanged.
        this.usernameField.setText(username);
    }

    public void setListener (WelcomeListener listener) {
        this.listener = listener;
    }
}
