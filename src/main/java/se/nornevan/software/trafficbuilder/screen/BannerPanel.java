package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.f.a.a.c;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class BannerPanel extends BaseScreen {
    private final Header header;

    public BannerPanel() {
        // Must run before Header is created, because Header reads BannerPanel.this.k() in its
        // constructor.
        d(300);
        setLayoutEnabled(false);

        header = new Header();

        addRow(header);
        finishLayout();
    }

    /**
     * Inner class so it can read the enclosing panel's k(). The background and label are both
     * given the header's own k() and l().
     */
    private class Header extends com.badlogic.gdx.f.a.a.g {
        private final c label;

        public Header() {
            f(false);

            c(BannerPanel.this.k(), 90);

            com.badlogic.gdx.graphics.g2d.m headerBackground = Assets.get().headerBackground;

            com.badlogic.gdx.f.a.a.b background = new com.badlogic.gdx.f.a.a.b(headerBackground);
            background.b(1, 1, 1, Assets.palette.accentColor);
            background.c(k(), l());
            d(background);

            label = new c(Game.get().getTitle(), Assets.get().headerFont);
            label.a(20);
            label.c(k(), l());
            label.a(-20, 3);
            d(label);
        }
    }
}
