package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.RowButton;

public class ButtonRow extends BaseGroup {
    private final com.badlogic.gdx.f.a.b_2[] buttons;

    public ButtonRow() {
        f(false);
        c(120, 120);

        // The RowButton arguments run as follows. The second is 150, 300, 450, 600. The first
        // drops by 20 per button: k(), k() - 20, k() - 40, k() - 60.
        buttons = new com.badlogic.gdx.f.a.b_2[4];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new RowButton(k() - 20 * i, 150 * (i + 1));
            buttons[i].a(
                    (k() - buttons[i].k()) / 2,
                    (l() - buttons[i].l()) / 2
            );
            b(buttons[i]);
        }

        I();
    }

    @Override
    public void layoutContent(float ww, float hh, float hud) {
        // Offsets this group by half the difference between ww, hh and its own k(), l().
        a(
                (ww - k()) / 2,
                (hh - l()) / 2
        );
    }
}
