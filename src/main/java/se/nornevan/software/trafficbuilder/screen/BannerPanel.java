package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class BannerPanel extends BaseScreen {
    private final Header header;

    public BannerPanel() {
        // Must run before Header is created, because Header reads BannerPanel.this.getWidth() in
        // its constructor.
        setWidth(300);
        setLayoutEnabled(false);

        header = new Header();

        addFlowRow(header);
        finishLayout();
    }

    /**
     * Inner class so it can read the enclosing panel's getWidth(). The background and label are
     * both given the header's own getWidth() and getHeight().
     */
    private class Header extends com.badlogic.gdx.scenes.scene2d.ui.Table {
        private final Label label;

        public Header() {
            setClip(false);

            setSize(BannerPanel.this.getWidth(), 90);

            com.badlogic.gdx.graphics.g2d.TextureRegion headerBackground = Assets.getInstance().headerBackground;

            com.badlogic.gdx.scenes.scene2d.ui.Image background = new com.badlogic.gdx.scenes.scene2d.ui.Image(headerBackground);
            background.setColor(1, 1, 1, Assets.palette.accentColor);
            background.setSize(getWidth(), getHeight());
            addActor(background);

            label = new Label(Game.getInstance().getTitle(), Assets.getInstance().headerFont);
            label.setAlignment(20);
            label.setSize(getWidth(), getHeight());
            label.setPosition(-20, 3);
            addActor(label);
        }
    }
}
