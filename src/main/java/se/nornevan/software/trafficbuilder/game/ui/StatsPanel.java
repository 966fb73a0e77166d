/*
 * Reports cars and pedestrians per minute, counting only events that happen after a 20-second
 * warm-up. update adds frame time and refreshes both labels, countCar and countPed add to the
 * totals once the warm-up has passed, and resetState, which the reset button also triggers, zeroes
 * the time and both counts.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class StatsPanel extends BaseScreen {

    private final com.badlogic.gdx.scenes.scene2d.Group container = new com.badlogic.gdx.scenes.scene2d.Group();

    private float elapsedTime;
    private int carCount;
    private int pedCount;

    private final TextLabel carsLabel;
    private final TextLabel pedsLabel;
    private final IconButton resetButton;
    /**
     * Warm-up length in seconds. Counting and the per-minute rates are both measured from this
     * point, not from zero.
     */
    private float minimumTime;

    public StatsPanel() {
        setWidth(255);

        carsLabel = new TextLabel(Strings.get("NA"), Assets.getInstance().labelStyle);
        carsLabel.setWidth(getWidth() - 10 - 50);
        carsLabel.fitToWidth(getWidth() - 10 - 50);
        carsLabel.setHeight(30);
        carsLabel.setAlignment(16);
        pedsLabel = new TextLabel(Strings.get("NA"), Assets.getInstance().labelStyle);
        pedsLabel.setWidth(getWidth() - 10 - 50);
        pedsLabel.fitToWidth(getWidth() - 10 - 50);
        pedsLabel.setHeight(25);
        pedsLabel.setAlignment(16);
        resetButton = createLabel(Assets.getInstance().resetIcon, null, true, false);
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Resetting restarts the warm-up as well, because elapsedTime goes back to 0.
                resetState();
            }
        });
        carsLabel.setPosition(5.0f, 0.0f);
        // In scene2d y grows upward, so the pedestrians line sits above the cars line inside the
        // 50-high container.
        pedsLabel.setPosition(5.0f, 25.0f);
        resetButton.setPosition(getWidth() - 65, -10.0f);
        container.setSize(getWidth(), 50);
        container.addActor(carsLabel);
        container.addActor(pedsLabel);
        container.addActor(resetButton);
        addCenteredRow(container);
        refreshLayout();

        // Set before resetState, because resetState calls refreshLabels, which reads minimumTime.
        minimumTime = 20.0f;
        resetState();
    }

    @Override
    public void resetState() {
        elapsedTime = 0.0f;
        carCount = 0;
        pedCount = 0;

        refreshLabels();
    }

    /**
     * Events during the first minimumTime seconds after a reset are dropped, not deferred.
     */
    public void countCar() {
        if (elapsedTime >= minimumTime) {
            carCount++;
        }
    }

    public void countPed() {
        if (elapsedTime >= minimumTime) {
            pedCount++;
        }
    }

    /**
     * Labels are refreshed on every call, even when no count has changed, because the rates shrink
     * as time passes.
     */
    public void update(float delta) {
        this.elapsedTime += delta;
        refreshLabels();
    }

    private void refreshLabels() {
        float carsPerMinute, pedsPerMinute;

        // Rates stay at 0 until 0.1 minutes, or 6 seconds, past the warm-up, which keeps a tiny
        // divisor from inflating them. With elapsedTime 50 the value is (50 - 20) / 60 = 0.5, so
        // 10 cars give 20 per minute.
        final float elapsedMinutes = (elapsedTime - minimumTime) / 60.0f;
        if (elapsedMinutes < 0.1f) {
            carsPerMinute = 0.0f;
            pedsPerMinute = 0.0f;
        } else {
            carsPerMinute = (float) carCount / elapsedMinutes;
            pedsPerMinute = (float) pedCount / elapsedMinutes;
        }

        carsLabel.setText(String.format(Strings.get("gm_cars_per_min"), carsPerMinute));
        pedsLabel.setText(String.format(Strings.get("gm_peds_per_min"), pedsPerMinute));
    }
}
