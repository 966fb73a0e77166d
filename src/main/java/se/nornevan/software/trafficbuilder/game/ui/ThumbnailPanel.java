/*
 * Wraps a clock icon bound to the game context's simulation clock in a padded group and sizes the
 * panel to fit it.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.game.widget.ClockIcon;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class ThumbnailPanel extends BaseScreen {

    private class ThumbnailContent extends BaseGroup {

        public ThumbnailContent() {
            setClip(false);
            final ClockIcon icon = new ClockIcon(context.getSimulationClock());
            icon.setPosition(5, 5);
            addActor(icon);
            // 5 of padding on each side, to match the icon's (5, 5) offset.
            setSize(icon.getWidth() + 10, icon.getHeight() + 10);
        }
    }

    private final GameContext context;
    private final ThumbnailPanel.ThumbnailContent content;

    public ThumbnailPanel(final GameContext gameContext) {
        super();

        // The context must be assigned before ThumbnailContent is built, because that constructor
        // reads context.getSimulationClock().
        context = gameContext;
        content = new ThumbnailContent();

        // The panel takes the content's width, so its size follows the icon's.
        setWidth(content.getWidth());
        addFlowRow(new Actor[]{content});
        refreshLayout();
    }

}
