/*
 * A row of two toggle buttons sharing a given width. A click flips that button's checked state
 * and reports the new state to the Listener (onFirstToggled for the left one, onSecondToggled for
 * the right one); the two are independent of each other.
 */
package se.nornevan.software.trafficbuilder.game.view.control;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class ToggleSlider extends BaseGroup {

    /** gap between the two buttons */
    private static final float GAP = 10;
    /** height of the row */
    private static final float HEIGHT = 50;

    /** Told when a toggle changes; override the callbacks you need. */
    public static abstract class Listener {
        public void onFirstToggled(boolean checked) {
        }

        public void onSecondToggled(boolean checked) {
        }
    }

    private final IconButton first;
    private final IconButton second;
    private Listener listener;

    public ToggleSlider(float width) {
        setClip(false);
        float buttonWidth = (width - GAP) / 2;

        first = new IconButton(Assets.getInstance().toggleIcon, null);
        first.setBounds(0, 0, buttonWidth, HEIGHT);
        first.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                first.setChecked(!first.isChecked());
                if (listener != null) listener.onFirstToggled(first.isChecked());
            }
        });
        addActor(first);

        second = new IconButton(Assets.getInstance().toggleIcon, null);
        second.setBounds(buttonWidth + GAP, 0, buttonWidth, HEIGHT);
        second.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                second.setChecked(!second.isChecked());
                if (listener != null) listener.onSecondToggled(second.isChecked());
            }
        });
        addActor(second);

        setSize(width, HEIGHT);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
