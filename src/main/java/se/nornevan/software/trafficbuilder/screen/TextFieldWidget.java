package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.form.InputField;

/**
 * Input field with four visual states: idle, editing, ok and error. Each state method sets the b_
 * flag on all of fieldBox, background, cursor and placeholder, so the states can be entered in any
 * order.
 */
public class TextFieldWidget extends InputField {
    private final com.badlogic.gdx.f.a.b.f titleLabel;
    private final com.badlogic.gdx.f.a.b.f hintLabel;
    private final com.badlogic.gdx.f.a.a.b background;
    private final com.badlogic.gdx.f.a.a.b cursor;
    private final com.badlogic.gdx.f.a.a.b placeholder;

    public TextFieldWidget(String text) {
        super(text, true);

        titleLabel = new com.badlogic.gdx.f.a.b.l(Assets.get().titleStyle);
        hintLabel = new com.badlogic.gdx.f.a.b.l(Assets.get().hintStyle);

        background = new com.badlogic.gdx.f.a.a.b(Assets.get().pixel);
        background.a(Assets.fieldBackgroundColor);
        background.b_(false);
        b(background);

        cursor = new com.badlogic.gdx.f.a.a.b(Assets.get().cursorImage);
        cursor.b_(false);
        cursor.d(0, cursor.l());
        b(cursor);

        // placeholder starts out holding hintLabel. showOkState and showErrorState swap titleLabel
        // or hintLabel into it.
        placeholder = new com.badlogic.gdx.f.a.a.b(hintLabel);
        placeholder.b_(false);
        b(placeholder);

        // Any typed character returns the field to idle, which clears an ok or error marker as
        // soon as the user edits.
        textField.a(new com.badlogic.gdx.f.a.a.h.f() {
            @Override
            public void a(com.badlogic.gdx.f.a.a.h field, char character) {
                showIdleState();
            }
        });
    }

    @Override
    public void K() {
        super.K();

        // may run from the super constructor before the children exist
        if (background != null) {
            // background takes fieldBox's i(), j() and k(), l(). This runs on every K(), so it
            // follows fieldBox.
            background.a(fieldBox.i(), fieldBox.j());
            background.c(fieldBox.k(), fieldBox.l());
        }

        if (cursor != null) {
            cursor.a(
                    fieldBox.i() + (fieldBox.k()) / 2 - cursor.p(),
                    fieldBox.j() + (fieldBox.l()) / 2 - cursor.q()
            );
        }
    }

    @Override
    public void a(float delta) {
        super.a(delta);

        if (cursor.h()) {
            // The step scales with frame time. A delta of 0.016 gives 8.
            cursor.h(delta * 500);
        }
    }

    public void showEditing() {
        fieldBox.b_(false);
        background.b_(true);
        cursor.b_(true);
        placeholder.b_(false);
    }

    public void showIdleState() {
        fieldBox.b_(true);
        background.b_(false);
        cursor.b_(false);
        placeholder.b_(false);
    }

    public void showOkState() {
        fieldBox.b_(false);
        background.b_(true);
        cursor.b_(false);

        // placeholder is repositioned after the swap, because titleLabel and hintLabel can differ
        // in k() and l().
        placeholder.a(titleLabel);
        placeholder.a(
                fieldBox.i() + (fieldBox.k() - placeholder.k()) / 2,
                fieldBox.j() + (fieldBox.l() - placeholder.l()) / 2
        );
        placeholder.a(com.badlogic.gdx.graphics.b.z);
        placeholder.b_(true);
    }

    public void showErrorState() {
        fieldBox.b_(false);
        background.b_(true);
        cursor.b_(false);

        // Same repositioning as in showOkState, done after hintLabel is swapped in.
        placeholder.a(hintLabel);
        placeholder.a(
                fieldBox.i() + (fieldBox.k() - placeholder.k()) / 2,
                fieldBox.j() + (fieldBox.l() - placeholder.l()) / 2
        );
        placeholder.a(com.badlogic.gdx.graphics.b.n);
        placeholder.b_(true);
    }
}
