/*
 * Pairs a speed limit with a cost, and derives ticks from that cost through Units.toTicks rounded
 * to an integer. STANDARD lists twelve units. EXTENDED adds units numbered 20 to 22, which repeat
 * a limit of 30, 70 or 100 with a different cost. nearestStandard and nearestExtended return the
 * table entry whose ticks lie closest to a given count.
 */
package se.nornevan.software.trafficbuilder.road.node;

import lombok.Getter;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class SpeedUnit implements Identifiable {

    public static final SpeedUnit[] STANDARD = {
        new SpeedUnit(1, 10, 5),
        new SpeedUnit(2, 20, 10),
        new SpeedUnit(3, 30, 20),
        new SpeedUnit(4, 40, 25),
        new SpeedUnit(5, 50, 30),
        new SpeedUnit(6, 60, 35),
        new SpeedUnit(7, 70, 45),
        new SpeedUnit(8, 80, 50),
        new SpeedUnit(9, 90, 55),
        new SpeedUnit(10, 100, 60),
        new SpeedUnit(11, 110, 70),
        new SpeedUnit(12, 120, 75),
    };

    /**
     * Numbers here are not in table order; nearest searches by ticks only, never by number or
     * position.
     */
    public static final SpeedUnit[] EXTENDED = {
        new SpeedUnit(1, 10, 5),
        new SpeedUnit(2, 20, 10),
        new SpeedUnit(3, 30, 15),
        new SpeedUnit(20, 30, 20),
        new SpeedUnit(4, 40, 25),
        new SpeedUnit(5, 50, 30),
        new SpeedUnit(6, 60, 35),
        new SpeedUnit(7, 70, 40),
        new SpeedUnit(21, 70, 45),
        new SpeedUnit(8, 80, 50),
        new SpeedUnit(9, 90, 55),
        new SpeedUnit(10, 100, 60),
        new SpeedUnit(22, 100, 65),
        new SpeedUnit(11, 110, 70),
        new SpeedUnit(12, 120, 75),
    };

    private final int number;
    @Getter private final int ticks;
    @Getter private final int speed;
    @Getter private final int cost;

    // ==========================================================================================

    public SpeedUnit(int number, int limit, int cost) {
        this.number = number;
        // Ticks come from the cost, not the limit, so two units with the same limit but different
        // costs match different tick counts.
        this.ticks = (int) Math.round(Units.toTicks(cost));
        this.speed = limit;
        this.cost = cost;
    }

    // ==========================================================================================

    @Override
    public int getId() {
        return number;
    }

    // ==========================================================================================

    public static SpeedUnit nearestStandard(int ticks) {
        return nearest(STANDARD, ticks);
    }

    // ==========================================================================================

    public static SpeedUnit nearestExtended(int ticks) {
        return nearest(EXTENDED, ticks);
    }

    /**
     * The STANDARD unit (whole tens of km/h) whose limit lies closest to a speed limit in km/h;
     * the lower unit wins a tie.
     */
    public static SpeedUnit ofKmh(int speedLimit) {
        return nearestLimit(STANDARD, speedLimit);
    }

    /**
     * The EXTENDED unit (whole fives of mph, the cost) for a speed limit in km/h: the first unit
     * whose limit lies closest, so 30 km/h shows as 15 mph.
     */
    public static SpeedUnit ofMph(int speedLimit) {
        return nearestLimit(EXTENDED, speedLimit);
    }

    private static SpeedUnit nearestLimit(SpeedUnit[] set, int speedLimit) {
        SpeedUnit match = null;
        for (int i = 0; i < set.length; i++) {
            if (match == null || Math.abs(set[i].speed - speedLimit) < Math.abs(match.speed - speedLimit)) {
                match = set[i];
            }
        }
        return match;
    }

    private static SpeedUnit nearest(SpeedUnit[] set, int ticks) {
        SpeedUnit match = null;
        int min = -1;

        // A tick count of -1 returns null before any search, and an empty table also gives null
        // because the loop never runs.
        if (ticks == -1) {
            return null;
        }

        for (int i = 0; i < set.length; i++) {
            int diff = Math.abs(set[i].ticks - ticks);
            // The strict less-than keeps the earlier entry on a tie: if two entries are both 3
            // ticks away, the first in table order wins.
            if (match == null || (diff < min)) {
               match = set[i];
               min = diff;
            }
        }
        return match;
    }
}
