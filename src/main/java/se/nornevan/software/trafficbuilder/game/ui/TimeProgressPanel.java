/*
 * Shows a clock icon beside a bar that fills as simulation time moves from the clock's start time
 * to its end time. The row reads the context's clock on every act call, so the bar needs no
 * external updates once the panel is built.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.game.widget.ClockIcon;
import se.nornevan.software.trafficbuilder.widget.ProgressBar;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class TimeProgressPanel extends BaseScreen {

    private class TimeProgressRow extends BaseGroup {

        private final ProgressBar progressBar;

        public TimeProgressRow() {
            setWidth(160);
            setClip(false);

            final ClockIcon icon = new ClockIcon(context.getSimulationClock());
            icon.setPosition(5, 5);
            addActor(icon);

            // The row height follows the icon: its height plus 10 of padding.
            setHeight(icon.getHeight() + 10);

            progressBar = new ProgressBar();
            // The bar starts 5 past the icon's getX() + getWidth() and is vertically centred in the
            // row.
            progressBar.setSize(getWidth() - (icon.getX() + icon.getWidth()) - 10.0f, 30);
            progressBar.setPosition(icon.getX() + icon.getWidth() + 5, (getHeight() - progressBar.getHeight()) / 2.0f);
            addActor(progressBar);
        }

        @Override
        public void act(final float delta) {
            super.act(delta);
            // Both spans are measured from the start time. For example, start 0, end 600 and time
            // 150 give a fraction of 150 / 600 = 0.25. The long values are converted to float only
            // for the division.
            final long timeElapsed = context.getSimulationClock().getTime() - context.getSimulationClock().getStartTime();
            final long totalTime = context.getSimulationClock().getEndTime() - context.getSimulationClock().getStartTime();
            progressBar.setProgress((float) timeElapsed / totalTime);
        }
    }

    private final GameContext context;
    private final TimeProgressPanel.TimeProgressRow row;

    public TimeProgressPanel(final GameContext gameContext) {
        super();

        context = gameContext;
        row = new TimeProgressRow();

        // The panel takes the row's fixed 160 width.
        setWidth(row.getWidth());
        addFlowRow(new Actor[]{row});
        refreshLayout();
    }

}
