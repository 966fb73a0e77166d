/*
 * A one-line text input: a field box filling the widget that holds a scene2d TextField, inset by
 * a small margin, over a dark frame when the field is framed. Subclasses reach the box and the
 * text field directly, e.g. to hide the box while showing a state over it.
 */
package se.nornevan.software.trafficbuilder.ui.widget.form;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class InputField extends BaseGroup {
    private static final float MARGIN = 5;

    protected final Group fieldBox;
    protected final TextField textField;
    private final Image frame;

    public InputField(String text, boolean framed) {
        fieldBox = new Group();
        addActor(fieldBox);

        if (framed) {
            frame = new Image(Assets.getInstance().fillDrawable);
            frame.setColor(Assets.fieldBackgroundColor);
            fieldBox.addActor(frame);
        }
        else {
            frame = null;
        }

        textField = new TextField(text == null ? "" : text, Assets.getInstance().textFieldStyle);
        fieldBox.addActor(textField);

        setSize(200, 40);
        startLayout();
    }

    @Override
    public void layoutChildren() {
        fieldBox.setSize(getWidth(), getHeight());
        if (frame != null) frame.setSize(getWidth(), getHeight());
        textField.setPosition(MARGIN, MARGIN);
        textField.setSize(Math.max(0, getWidth() - 2 * MARGIN), Math.max(0, getHeight() - 2 * MARGIN));
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
