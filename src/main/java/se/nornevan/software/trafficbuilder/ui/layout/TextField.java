/*
 * An input widget with an optional action button. Key code 66 in the input and a click on the
 * button both call the shared Listener's onAction. The K() override gives the button c(l(), l())
 * at the right and the input the rest. Drawing paints a background behind the input before the
 * children.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.graphics.g2d.m;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.ToolButton;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * A text field
 */
public class TextField extends BaseGroup {
    protected final com.badlogic.gdx.f.a.a.h input;
    protected final ToolItem button;
    private final boolean hasButton;
    /**
     * May stay null; both callbacks check it before calling onAction.
     */
    private Listener listener;

    public TextField(String s, m drawable) {
        this(s, true, drawable);
    }

    public TextField(String s, boolean hasButton) {
        this(s, hasButton, Assets.get().fieldButtonIcon);
    }

    public TextField(String s, boolean hasButton, m drawable) {
        a(com.badlogic.gdx.f.a.i.enabled);
        
        f(false);

        input = new com.badlogic.gdx.f.a.a.h(s, Assets.get().textFieldStyle);
        input.a(new com.badlogic.gdx.f.a.g() {

            @Override
            public boolean b(com.badlogic.gdx.f.a.f event, int key) {
                // Only key code 66 triggers the action, and every key returns false.
                if (key == 66) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
                return false;
            }
        });
        input.a(com.badlogic.gdx.f.a.i.disabled);
        // Strings.allowsLongText picks 16 over 8.
        input.c(Strings.allowsLongText() ? 16 : 8);
        b(input);

        this.hasButton = hasButton;
        // The button is always built but is only added as a child when hasButton is true.
        button = new ToolButton(drawable, Assets.fieldButtonColor, Assets.fieldButtonActiveColor);
        button.a(new com.badlogic.gdx.f.a.b.d() {

            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        if (this.hasButton) {
            b(button);
        }

        I();
    }

    @Override
    public void K() {
        super.K();

        if (hasButton) {
            // Example: k() 200 and a button k() of 30 put the button at 170 and give the input
            // c(170, l()).
            button.c(l(), l());
            button.a(k() - button.k(), 0);

            input.c(k() - button.k(), l());
        }
        else {
            input.c(k(), l());
        }
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a batch, float alpha) {
        // The background takes its size from input rather than the whole field.
        batch.a(Assets.fieldBackgroundColor);
        batch.a(Assets.get().blankRegion, i(), j(), input.k(), input.l());

        super.a(batch, alpha);
    }

    public void setText(String s) {
        input.a(s);
    }

    public String getText() {
        return input.I();
    }

    public abstract static class Listener {
        /**
         * The user has triggered an "action" for this field, either by pressing enter or the "go-button"
         */
        public void onAction() {}
    }
}
