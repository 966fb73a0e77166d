package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b_2;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

/**
 * Four tool buttons. Index 0 is the main one, and it stays when the bar is collapsed.
 */
public class ToolbarPanel extends BaseScreen {

    public static abstract class ToolbarListener {
        public void onSelected(final int index) {}
    }

    private ToolbarListener listener;

    /**
     * The main button is a field initializer, so it exists before the constructor body runs and
     * sizes it.
     */
    private final IconButton mainButton = createButton(Assets.get().mainToolIcon, null, true, false);
    private final IconButton firstButton;
    private final IconButton secondButton;
    private final IconButton thirdButton;
    private final ButtonGroup group;

    public ToolbarPanel() {
        // All four buttons are 50 square, so the expanded d() is 200 and the collapsed one is 50.
        final float size = 50;

        mainButton.c(size, size);
        mainButton.a(new d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    // The indices 0–3 given here must match the ones setSelected compares against.
                    listener.onSelected(0);
                }
            }
        });

        firstButton = createButton(Assets.get().firstToolIcon, null, true, false);
        firstButton.c(size, size);
        firstButton.a(new d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(1);
                }
            }
        });

        secondButton = createButton(Assets.get().secondToolIcon, null, true, false);
        secondButton.c(size, size);
        secondButton.a(new d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(2);
                }
            }
        });

        thirdButton = createButton(Assets.get().thirdToolIcon, null, true, false);
        thirdButton.c(size, size);
        thirdButton.a(new d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                if (listener != null) {
                    listener.onSelected(3);
                }
            }
        });

        d(mainButton.k() + firstButton.k() + secondButton.k() + thirdButton.k());
        group = addRow(new b_2[]{mainButton, firstButton, secondButton, thirdButton});
        W();
    }

    public void setExpanded(final boolean expand) {
        if (expand) {
            // The same sum as in the constructor is used so that expanding restores the original
            // layout.
            d(mainButton.k() + firstButton.k() + secondButton.k() + thirdButton.k());
            group.b(mainButton, firstButton, secondButton, thirdButton);
        } else {
            d(mainButton.k());
            group.b(new b_2[]{mainButton});
        }
    }

    public void setListener(final ToolbarListener toolbarListener) {
        this.listener = toolbarListener;
    }

    /**
     * An index outside 0–3 passes false to e() on all four buttons.
     */
    public void setSelected(final int index) {
        mainButton.e(index == 0);
        firstButton.e(index == 1);
        secondButton.e(index == 2);
        thirdButton.e(index == 3);
    }

    public IconButton getFirstButton() {
        return firstButton;
    }
}
