package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.RowButton;

public class ButtonRow extends BaseGroup {
    private final com.badlogic.gdx.scenes.scene2d.Actor[] buttons;

    public ButtonRow() {
        setClip(false);
        setSize(120, 120);

        // The RowButton arguments run as follows. The second is 150, 300, 450, 600. The first
        // drops by 20 per button: getWidth(), getWidth() - 20, getWidth() - 40, getWidth() - 60.
        buttons = new com.badlogic.gdx.scenes.scene2d.Actor[4];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new RowButton(getWidth() - 20 * i, 150 * (i + 1));
            buttons[i].setPosition(
                    (getWidth() - buttons[i].getWidth()) / 2,
                    (getHeight() - buttons[i].getHeight()) / 2
            );
            addActor(buttons[i]);
        }

        startLayout();
    }

    @Override
    public void resize(float ww, float hh, float hud) {
        // Offsets this group by half the difference between ww, hh and its own getWidth(),
        // getHeight().
        setPosition(
                (ww - getWidth()) / 2,
                (hh - getHeight()) / 2
        );
    }
}
