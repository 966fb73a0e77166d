/*
 * Builds a centred panel with a title, a two-toggle slider and an exit button, and forwards both
 * slider toggles and the exit click to one ExitListener. The slider is wired to an internal
 * adapter that reads the listener field on each event, so the listener can be set or changed after
 * construction.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.view.control.ToggleSlider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class ExitPanel extends BaseScreen {

    /**
     * Every callback has an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class ExitListener {
        public void onExit() {}
        public void onFirstToggled(final boolean value) {}
        public void onSecondToggled(final boolean value) {}
    }

    /**
     * Protected, so subclasses can read or assign it directly. Every forwarding path checks it for
     * null.
     */
    protected ExitListener listener;
    private final ToggleSlider slider;
    private final IconButton exitButton;

    /**
     * Adapter held by the panel, so the slider sees one fixed object while the panel's current
     * listener can change underneath it.
     */
    private final ToggleSlider.Listener sliderListener = new ToggleSlider.Listener() {
        @Override
        public void onFirstToggled(boolean flag) {
            if (listener != null) {
                listener.onFirstToggled(flag);
            }
        }

        @Override
        public void onSecondToggled(boolean flag) {
            if (listener != null) {
                listener.onSecondToggled(flag);
            }
        }
    };

    public ExitPanel() {
        setWidth(300);

        // The slider takes getWidth() as it stands after setWidth(300), so that call has to stay
        // first.
        slider = new ToggleSlider(getWidth());
        slider.setListener(sliderListener);
        exitButton = createLabel(Assets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        // Title text with no extra actors beside it. The same string is reused for the exit
        // button's label.
        addTextItem(Strings.get("im_exit"), new Actor[0]);
        addFlowRow(new Actor[]{slider});
        // Rows are added top to bottom in call order: title, slider, separator, exit button.
        addSeparator();
        addFlowRow(new Actor[]{exitButton});

        refreshLayout();
    }

    @Override
    public void resize(float width, float height, float scale) {
        // The values are centred with (width - getWidth()) / 2. For example, width 800 and
        // getWidth() 300 give 250.
        setPosition((width - getWidth()) / 2.0f, (height - getHeight()) / 2.0f);
    }

}
