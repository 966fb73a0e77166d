/*
 * Extends InputField with three extra children laid over its fieldBox: a solid background, a
 * spinning cursor image and a status icon tinted green or red. Each state method sets the
 * visibility of all four parts, and the ok and error states also swap the icon and centre it on
 * fieldBox. layoutChildren keeps the background and cursor aligned with fieldBox. Typing any
 * character returns the widget to the idle state.
 */
package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.form.InputField;

/**
 * Input field with four visual states: idle, editing, ok and error. Each state method calls
 * setVisible on all of fieldBox, background, cursor and placeholder, so the states can be entered
 * in any order.
 */
public class TextFieldWidget extends InputField {
    /**
     * This holds the ok icon, which the ok state shows. hintLabel holds the no icon, which the
     * error state shows.
     */
    private final com.badlogic.gdx.scenes.scene2d.utils.Drawable titleLabel;
    private final com.badlogic.gdx.scenes.scene2d.utils.Drawable hintLabel;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image background;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image cursor;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image placeholder;

    public TextFieldWidget(String text) {
        super(text, true);

        titleLabel = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(Assets.getInstance().okIcon);
        hintLabel = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(Assets.getInstance().noIcon);

        background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().pixel);
        // The background starts hidden; only the editing, ok and error states show it.
        background.setColor(Assets.fieldBackgroundColor);
        background.setVisible(false);
        addActor(background);

        cursor = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().cursorImage);
        cursor.setVisible(false);
        // The origin is set to the image's top-left corner, so the spin pivots about that point.
        cursor.setOrigin(0, cursor.getHeight());
        addActor(cursor);

        // The placeholder starts with the error icon; showOkState and showErrorState swap in the
        // right one.
        placeholder = new com.badlogic.gdx.scenes.scene2d.ui.Image(hintLabel);
        placeholder.setVisible(false);
        addActor(placeholder);

        // Any typed character clears the editing, ok or error look back to idle.
        textField.setTextFieldListener(new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener() {
            @Override
            public void keyTyped(com.badlogic.gdx.scenes.scene2d.ui.TextField field, char character) {
                showIdleState();
            }
        });
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        // may run from the super constructor before the children exist
        if (background != null) {
            // background takes fieldBox's getX(), getY() and getWidth(), getHeight(). This runs on
            // every layoutChildren(), so it follows fieldBox.
            background.setPosition(fieldBox.getX(), fieldBox.getY());
            background.setSize(fieldBox.getWidth(), fieldBox.getHeight());
        }

        if (cursor != null) {
            // Subtracting the origin puts the pivot at fieldBox's centre. For example, with
            // fieldBox at (10,20), size 290 by 50 and a cursor 16 high, the origin is (0,16) and
            // the cursor goes to (155,29). Its pivot then sits at (155,45).
            cursor.setPosition(
                    fieldBox.getX() + (fieldBox.getWidth()) / 2 - cursor.getOriginX(),
                    fieldBox.getY() + (fieldBox.getHeight()) / 2 - cursor.getOriginY()
            );
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (cursor.isVisible()) {
            // It turns 500 degrees per second, about 8.3 degrees a frame at 60 frames per second.
            cursor.rotateBy(delta * 500);
        }
    }

    /**
     * Hides the text box and shows the background and spinner, with no status icon.
     */
    public void showEditing() {
        fieldBox.setVisible(false);
        background.setVisible(true);
        cursor.setVisible(true);
        placeholder.setVisible(false);
    }

    public void showIdleState() {
        fieldBox.setVisible(true);
        background.setVisible(false);
        cursor.setVisible(false);
        placeholder.setVisible(false);
    }

    public void showOkState() {
        fieldBox.setVisible(false);
        background.setVisible(true);
        cursor.setVisible(false);

        // placeholder is repositioned after the swap, because titleLabel and hintLabel can differ
        // in getWidth() and getHeight().
        placeholder.setDrawable(titleLabel);
        placeholder.setPosition(
                fieldBox.getX() + (fieldBox.getWidth() - placeholder.getWidth()) / 2,
                fieldBox.getY() + (fieldBox.getHeight() - placeholder.getHeight()) / 2
        );
        placeholder.setColor(com.badlogic.gdx.graphics.Color.GREEN);
        placeholder.setVisible(true);
    }

    public void showErrorState() {
        fieldBox.setVisible(false);
        background.setVisible(true);
        cursor.setVisible(false);

        placeholder.setDrawable(hintLabel);
        // Centres the icon on fieldBox. A 290-wide box with a 32-wide icon gives an x offset of
        // 129.
        placeholder.setPosition(
                fieldBox.getX() + (fieldBox.getWidth() - placeholder.getWidth()) / 2,
                fieldBox.getY() + (fieldBox.getHeight() - placeholder.getHeight()) / 2
        );
        placeholder.setColor(com.badlogic.gdx.graphics.Color.RED);
        placeholder.setVisible(true);
    }
}
