/*
 * An input widget with an optional action button. Key code 66 in the input and a click on the
 * button both call the shared Listener's onAction. The layoutChildren() override gives the button
 * setSize(getHeight(), getHeight()) at the right and the input the rest. Drawing paints a
 * background behind the input before the children.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.ToolButton;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * A text field
 */
public class TextField extends BaseGroup {
    protected final com.badlogic.gdx.scenes.scene2d.ui.TextField input;
    protected final ToolItem button;
    private final boolean hasButton;
    /**
     * May stay null; both callbacks check it before calling onAction.
     */
    private Listener listener;

    public TextField(String s, TextureRegion drawable) {
        this(s, true, drawable);
    }

    public TextField(String s, boolean hasButton) {
        this(s, hasButton, Assets.getInstance().fieldButtonIcon);
    }

    /**
     * A field without the action button whose text is drawn in the given style.
     */
    public TextField(String s, com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle style) {
        this(s, false);
        input.setStyle(style);
    }

    public TextField(String s, boolean hasButton, TextureRegion drawable) {
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        
        setClip(false);

        input = new com.badlogic.gdx.scenes.scene2d.ui.TextField(s, Assets.getInstance().textFieldStyle);
        input.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {

            @Override
            public boolean keyUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, int key) {
                // Only key code 66 triggers the action, and every key returns false.
                if (key == 66) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
                return false;
            }
        });
        input.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        // Strings.allowsLongText picks 16 over 8.
        input.setMaxLength(Strings.allowsLongText() ? 16 : 8);
        addActor(input);

        this.hasButton = hasButton;
        // The button is always built but is only added as a child when hasButton is true.
        button = new ToolButton(drawable, Assets.fieldButtonColor, Assets.fieldButtonActiveColor);
        button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        if (this.hasButton) {
            addActor(button);
        }

        startLayout();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        if (hasButton) {
            // Example: getWidth() 200 and a button getWidth() of 30 put the button at 170 and give
            // the input setSize(170, getHeight()).
            button.setSize(getHeight(), getHeight());
            button.setPosition(getWidth() - button.getWidth(), 0);

            input.setSize(getWidth() - button.getWidth(), getHeight());
        }
        else {
            input.setSize(getWidth(), getHeight());
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float alpha) {
        // The background takes its size from input rather than the whole field.
        batch.setColor(Assets.fieldBackgroundColor);
        batch.draw(Assets.getInstance().blankRegion, getX(), getY(), input.getWidth(), input.getHeight());

        super.draw(batch, alpha);
    }

    public void setText(String s) {
        input.setText(s);
    }

    public String getText() {
        return input.getText();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract static class Listener {
        /**
         * The user has triggered an "action" for this field, either by pressing enter or the "go-button"
         */
        public void onAction() {}
    }
}
