/*
 * Passes frame time to a speed source and, about every half second, maps the source's speed onto a
 * gauge's offset and width. The offset scales linearly across the low..high band, and speeds at or
 * beyond either end are shifted by 12 before scaling. The width is 0.2 inside the band and 0.12
 * outside it, and drops linearly to zero across one unit on either side of low and high.
 */
package se.nornevan.software.trafficbuilder.controlled;

import se.nornevan.software.trafficbuilder.model.speed.SpeedGauge;
import se.nornevan.software.trafficbuilder.model.speed.SpeedSource;

public class SpeedController {

    private float elapsed = 0f;

    int low = 6;
    int high = 18;

    private final SpeedGauge stats;

    private final SpeedSource source;

    public SpeedController(SpeedGauge simulationStats, SpeedSource source) {
        this.stats = simulationStats;
        this.source = source;

        // Initial offset, shown before any speed has been read.
        this.stats.setOffset(3);
        this.stats.apply();
    }

    public void update(float delta) {
        this.source.update(delta);

        elapsed += delta;
        // refresh sets elapsed back to zero, so any time beyond 0.5 s is dropped rather than
        // carried over.
        if (elapsed >= 0.5f) {
            this.refresh();
        }
    }

    public void refresh() {
        this.elapsed = 0f;

        float speed = this.source.getSpeed();
        float position = this.computeOffset(speed);
        float width = this.computeWidth(speed);

        this.stats.setOffset(position);
        this.stats.setWidth(width);
        this.stats.apply();
    }

    private float computeWidth(float km) {
        if (km>high + 1) {
            return 0.12f;
        } else if (km>high) {
            return 0.12f * ((km - high)/1f);
        } else if (km>high - 1) {
            // Example: speeds 17, 17.5 and 18 give widths 0.2, 0.1 and 0, and 18.5 then gives
            // 0.06.
            return 0.2f * (1f - ((km - (high - 1))/1f));
        } else if (km>low + 1) {
            return 0.2f;
        } else if (km>low) {
            return 0.2f * ((km - low)/1f);
        } else if (km>low - 1) {
            return 0.12f * (1f - ((km - (low - 1))/1f));
        } else {
            return 0.12f;
        }
    }

    private float computeOffset(float km) {
        if (km >= high) {
            km -= 12;
        } else if (km <= low) {
            km += 12;
        }

        // Example with low 6 and high 12 apart: speed 12 gives 0; speed 6 becomes 18 and gives
        // 5.5; speed 18 becomes 6 and gives -5.5; speed 24 becomes 12 and gives 0 again.
        return -5.5f + 11f * (km - low) / (float)(high - low);
    }

}
