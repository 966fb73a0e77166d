package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.widget.ProgressBar;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

/**
 * Single-row panel with a gauge icon beside a fill bar.
 */
public class GaugePanel extends BaseScreen {

    private class GaugeRow extends BaseGroup {

        private final com.badlogic.gdx.scenes.scene2d.ui.Image background;
        private final ProgressBar bar;

        public GaugeRow() {
            setClip(false);

            background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().gaugeIcon);
            addActor(background);
            bar = new ProgressBar();
            addActor(bar);

            startLayout();
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();
            // The bar is kept 55 short of the row's getWidth() and 10 short of getHeight(), then
            // offset by (50, 5). The icon is centred in the span before bar.getX().
            bar.setSize(getWidth() - 15 - 40, getHeight() - 10);
            bar.setPosition(50, 5);
            background.setPosition((bar.getX() - background.getWidth()) / 2.0f, (getHeight() - background.getHeight()) / 2.0f);
        }
    }

    private final GaugePanel.GaugeRow gauge;

    public GaugePanel() {
        setWidth(160);

        gauge = new GaugeRow();
        // The row is sized before addFlowRow so that the row gets the panel's getWidth() value.
        gauge.setSize(getWidth(), 29);
        addFlowRow(new Actor[] {gauge});
        refreshLayout();
    }

}
