/*
 * HUD of the high-score mode: besides the control bar and the speed selector it shows the current
 * score in the top left corner and the map's title and subtitle centred at the top. For a map that
 * is not an online one an offline mark sits beside the title. The state fills in the texts, then
 * calls layout so the labels are placed for their new sizes.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.game.ui.CurrentScorePanel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ToolbarMenu extends HudMenu {

    private final CurrentScorePanel scoreLabel = new CurrentScorePanel();
    private final Label titleLabel = new Label("", Assets.getInstance().titleStyle);
    private final Label subtitleLabel = new Label("", Assets.getInstance().labelStyle);
    private final Image offlineMark = new Image(Assets.getInstance().offlineIcon);

    public ToolbarMenu() {
        addActor(scoreLabel);
        addActor(titleLabel);
        addActor(subtitleLabel);
        addActor(offlineMark);
        offlineMark.setVisible(false);
        startLayout();
    }

    public CurrentScorePanel getScoreLabel() {
        return scoreLabel;
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    public Label getSubtitleLabel() {
        return subtitleLabel;
    }

    public void setOnlineMap(boolean onlineMap) {
        offlineMark.setVisible(!onlineMap);
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        final float width = getWidth();
        final float height = getHeight();

        scoreLabel.setPosition(0, height - scoreLabel.getHeight());

        // The labels take their text's size, so a longer title is still centred.
        titleLabel.setSize(titleLabel.getPrefWidth(), titleLabel.getPrefHeight());
        subtitleLabel.setSize(subtitleLabel.getPrefWidth(), subtitleLabel.getPrefHeight());
        titleLabel.setPosition((width - titleLabel.getWidth()) / 2,
                height - titleLabel.getHeight() - 5);
        subtitleLabel.setPosition((width - subtitleLabel.getWidth()) / 2,
                titleLabel.getY() - subtitleLabel.getHeight());
        offlineMark.setPosition(titleLabel.getX() + titleLabel.getWidth() + 5,
                titleLabel.getY() + (titleLabel.getHeight() - offlineMark.getHeight()) / 2);
    }
}
